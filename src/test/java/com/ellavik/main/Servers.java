package com.ellavik.main;

import java.util.Calendar;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Handset;
import javax.microedition.lcdui.TextField;

import com.sun.net.httpserver.HttpsServer;

import standin.LmServers;

/**
 * Test helper: the server stand-in on a free port and the MIDlet started behind the config
 * signature, with the config's update, card-gateway and e-mail URLs pointed at the stand-in
 * through the config's own setters (updates.example resolves to 127.0.0.1 by the hosts file).
 */
final class Servers {

    static final String NEXT_YEAR = String.valueOf(Calendar.getInstance().get(Calendar.YEAR) + 1);

    private Servers() {
    }

    static HttpsServer start() throws Exception {
        HttpsServer server = LmServers.start(0);
        handset();
        pointAt(server, "");
        return server;
    }

    /** The handset of the README start, the MIDlet started and the test config in force. */
    static void handset() throws Exception {
        Handset.startReadmeHandset();
        SignedConfig.load("/config.xml", "/operator.xml");
    }

    /** Points the three URLs at the stand-in, the gateway and e-mail server under the given path. */
    static void pointAt(HttpsServer server, String path) {
        String base = "https://updates.example:" + server.getAddress().getPort();
        LicenseAppConfig config = (LicenseAppConfig) LmController.getAppConfig();
        config.setUpdateUrl(base + "/LMUpdateServlet");
        config.setPgwUrl(base + path + "/pay");
        config.setServerUrl(base + path + "/mail");
    }

    /** Waits for the form with the words and types the values into its text fields, in order. */
    static Form fill(String words, String... values) {
        Form form = (Form) Handset.awaitScreen(words);
        for (int i = 0, v = 0; i < form.size(); i++)
            if (form.get(i) instanceof TextField)
                ((TextField) form.get(i)).setString(values[v++]);
        return form;
    }

    /** From the game list: Download, the subscription (card only), a good card, the terms ticked. */
    static void toAccept() {
        Handset.press("Download");
        Handset.awaitScreen("Subscription");
        Handset.choose("Subscription");
        fill("Card number", "0000001234567897", "123", "12", NEXT_YEAR);
        agree();
    }

    /** From the card form: Continue, then the terms checkbox ticked, which brings Accept. */
    static void agree() {
        Handset.awaitScreen("Card number");
        Handset.press("Continue");
        Form terms = (Form) Handset.awaitScreen("Please read the terms");
        ChoiceGroup accept = (ChoiceGroup) terms.get(terms.size() - 1);
        accept.setSelectedIndex(0, true);
        accept.notifyStateChanged();
        Handset.awaitScreen("[Accept]");
    }
}
