package com.ellavik.main;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Handset;
import javax.microedition.lcdui.TextField;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.sms.Connection;

import com.ellavik.LmWrapper;

/**
 * Test helper for the purchase flows: the MIDlet on a handset with an IMEI, an IMSI and an SMSC
 * (country IN, the OXI operator of operator.xml), behind the config signature.
 */
final class Shop {

    private Shop() {
    }

    /**
     * Starts the MIDlet and loads config.xml. A non-null appId restarts the licence manager under
     * that id first (LmController.init, through LmWrapper): an OXI payload needs three characters
     * then digits, which the MIDlet's "CONTENT_ID" is not. Returns that LmWrapper, or null.
     */
    static LmWrapper start(String appId) throws IOException {
        Handset.startReadmeHandset();
        LmWrapper wrapper = null;
        if (appId != null)
            wrapper = new LmWrapper("001", appId, "Test App", Handset.midlet());
        load("/config.xml", "/operator.xml");
        Handset.awaitScreen("Get free games");
        return wrapper;
    }

    /** As ConfigLoader after a good signature: config and operator set, device records stored. */
    static void load(String config, String operator) throws IOException {
        SignedConfig.load(config, operator);
        LmController.getConfigReader().storeDeviceInfo();
    }

    /** From the game list: Download, then the licence type's row, then the pay mode's row. */
    static void pay(String licenceType, String payMode) {
        Handset.press("Download");
        Handset.awaitScreen("License code");
        Handset.choose(licenceType);
        Handset.awaitScreen(payMode + "\n");
        Handset.choose(payMode + "\n");
    }

    /** Types the values into the current form's text fields, in order. */
    static void type(String... values) {
        Form form = (Form) Handset.current();
        for (int i = 0, v = 0; i < form.size(); i++)
            if (form.get(i) instanceof TextField)
                ((TextField) form.get(i)).setString(values[v++]);
    }

    /** The sent SMS number i (from 0): "address text". */
    static String sms(int i) {
        Vector sent = Connection.sent();
        for (int w = 0; w < 100 && sent.size() <= i; w++)
            sleep(50);
        Message m = (Message) sent.elementAt(i);
        return m.getAddress() + " " + ((TextMessage) m).getPayloadText();
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
