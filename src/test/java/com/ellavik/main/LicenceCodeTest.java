package com.ellavik.main;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Handset;

import org.junit.Test;

import standin.LmServers;

/**
 * Licence-code registration (RegCodePayment): an empty or short code gets its alert; a 12-digit
 * code, confirmed, goes to the update server (operation 65664), which refuses; back to the form.
 * (MicroEmulator's NUMERIC fields take only what fits an int, hence the leading zeros.)
 */
public class LicenceCodeTest {

    @Test
    public void codeIsCheckedThenSentAndRefused() throws Exception {
        Servers.start();
        Handset.press("Download");
        Handset.awaitScreen("License code");
        Handset.choose("License code");
        String[] codes = { "", "12345", "001234567890" };
        for (int i = 0; i < codes.length; i++) {
            Servers.fill("12-digit", codes[i]);
            Handset.press("OK");
            if (i < 2) {
                Handset.awaitScreen("The license code must have 12 digits.");
                Handset.press("OK");
            }
        }
        Handset.awaitScreen("Register this license code now?");
        Handset.press("OK");
        LmServers.Request request = LmServers.take();
        assertEquals("65664", request.get("OPERATION"));
        assertEquals("001234567890", request.get("LICENSE_CODE"));
        Handset.awaitScreen("Could not connect to the server");
        Handset.press("OK");
        Handset.awaitScreen("12-digit");
        Handset.awaitScreen("[OK]");
    }
}
