/*
 * Pays the full licence with OxiCash under app id ABC1234, starting with the card path. A short
 * card number, then a short PIN, each raise an alert and return to the same form, and a valid pair
 * reaches the confirmation. Two Backs lead to the wallet-or-card choice. The wallet path checks
 * its PIN the same way, and once accepted, exactly one OXI SMS is sent.
 */
package com.ellavik.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Handset;

import org.junit.Test;

/** OxiCash, by Oxi card and PIN or by e-wallet password, then the OXI SMS. */
public class OxiCashTest {

    @Test
    public void cardAndWalletEntriesAreCheckedThenTheOxiSmsIsSent() throws Exception {
        // An OXI payload needs an app id of three characters followed by digits, so the licence
        // manager is restarted under ABC1234 before the config loads.
        Shop.start("ABC1234");
        Shop.pay("Full license", "OxiCash");
        Handset.awaitScreen("OxiCash wallet\n | OxiCash card\n");
        Handset.choose("OxiCash card");
        Handset.awaitScreen("OxiCash card number:");
        // Eleven digits, one short of the twelve the card number needs, with a PIN that is itself
        // valid.
        Shop.type("00001234567", "123456"); // NUMERIC fields on MicroEmulator take int values only
        Handset.press("OK");
        Handset.awaitScreen("The card number must have 12 digits.");
        Handset.press("OK");
        Handset.awaitScreen("OxiCash card number:");
        // The card number now has twelve digits, and the PIN has five against the six required.
        Shop.type("000012345678", "12345");
        Handset.press("OK");
        Handset.awaitScreen("The PIN must have 6 digits.");
        Handset.press("OK");
        Handset.awaitScreen("OxiCash card number:");
        Shop.type("000012345678", "123456");
        Handset.press("OK");
        Handset.awaitScreen("You will pay with OxiCash card.");
        // Back from the confirmation returns to the card form, and a second Back returns to the
        // wallet-or-card choice.
        Handset.press("Back");
        Handset.awaitScreen("OxiCash card number:");
        Handset.press("Back");
        Handset.awaitScreen("OxiCash wallet\n");

        Handset.choose("OxiCash wallet");
        Handset.awaitScreen("PIN:");
        Shop.type("12345");
        Handset.press("OK");
        Handset.awaitScreen("The PIN must have 6 digits.");
        Handset.press("OK");
        Handset.awaitScreen("PIN:");
        Shop.type("654321");
        Handset.press("OK");
        Handset.awaitScreen("You will pay with OxiCash.");
        Handset.press("Accept");
        Handset.awaitScreen("Thank you for your purchase.");
        assertTrue(Shop.sms(0).matches("sms://9999912345 OXI 07[a-zA-Z0-9+-]{150}"));
        // Exactly one message was sent, so the rejected entries and the abandoned card path sent
        // nothing.
        assertEquals(1, org.microemu.cldc.sms.Connection.sent().size());
    }
}
