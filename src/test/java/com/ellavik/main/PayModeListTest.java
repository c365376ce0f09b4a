/*
 * Opens the Full license pay-mode list and checks its four rows and prices. It then selects Credit
 * card, Operator billing and OxiCash in turn, checking each one's first screen and that Back
 * returns to the list. Back from the list returns to the options, and re-entering and choosing SMS
 * starts a three-message send.
 */
package com.ellavik.main;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Handset;
import javax.microedition.lcdui.List;

import org.junit.Test;

/** The pay-mode list of a licence type, each mode's screen, Back to the options. */
public class PayModeListTest {

    @Test
    public void payModesShowTheirPricesAndSelectOpensEachPayment() throws Exception {
        Shop.start(null);
        Handset.press("Download");
        Handset.awaitScreen("License code");
        Handset.choose("Full license");
        // OxiCash is the last row, so waiting for its text waits for the whole list.
        List modes = (List) Handset.awaitScreen("OxiCash");
        assertEquals(4, modes.size());
        assertEquals("SMS\nPrice: Rs. 5.00\n", modes.getString(0)); // operator category 1
        assertEquals("Credit card\nPrice: Rs. 49.00\n", modes.getString(1)); // fixed INR price
        // EUR 1.99 times the config's rate of 61.50 is 122.385, which shows rounded as Rs. 122.39.
        assertEquals("Operator billing\nPrice: Rs. 122.39\n", modes.getString(2)); // EUR 1.99
        assertEquals("OxiCash\nPrice: Rs. 122.39\n", modes.getString(3));

        Handset.choose("Credit card");
        Handset.awaitScreen("Card number:");
        Handset.press("Back");
        // The newline after OxiCash matches the pay-mode row, not the OxiCash wallet or OxiCash
        // card rows.
        Handset.awaitScreen("OxiCash\n");
        Handset.choose("Operator billing");
        Handset.awaitScreen("The amount will be charged to your phone bill.");
        Handset.press("Back");
        Handset.awaitScreen("OxiCash\n");
        Handset.choose("OxiCash");
        Handset.awaitScreen("OxiCash wallet\n | OxiCash card\n");
        Handset.press("Back");
        Handset.awaitScreen("OxiCash\n");
        // Back from the pay-mode list leads to the licence options, recognised by their License
        // code row.
        Handset.press("Back");
        Handset.awaitScreen("License code");
        Handset.choose("Full license");
        Handset.awaitScreen("OxiCash\n");
        Handset.choose("SMS");
        // The SMS mode sends its request as three messages, starting with the first.
        Handset.awaitScreen("Sending SMS 1 of 3.");
    }
}
