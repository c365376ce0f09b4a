/*
 * Drives the handset from the game list into the licence options list and checks its title, rows
 * and preselected row. It then walks the License code, About and Exit commands; each of the first
 * two returns to the list, and Exit ends the MIDlet.
 */
package com.ellavik.main;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Handset;
import javax.microedition.lcdui.List;

import org.junit.Test;

/** The licence options list that Download shows when payment is needed. */
public class LicenseOptionsTest {

    @Test
    public void optionsListRowsRegistrationAboutAndExit() throws Exception {
        Shop.start(null);
        Handset.press("Download");
        // License code is the last row, so its text appearing means the whole list is on screen.
        List list = (List) Handset.awaitScreen("License code");
        // dord order; the content type (3) is never offered; each row shows its lowest price
        assertEquals("Test App", list.getTitle());
        assertEquals(4, list.size());
        assertEquals("Subscription: 30 days\nRs. 60.89", list.getString(0));
        assertEquals("Full license\nRs. 5.00", list.getString(1));
        assertEquals("Trial: 2 hours\nRs. 0.00", list.getString(2));
        assertEquals("License code\nRs. 0.00", list.getString(3));
        // The Full license row starts selected, not the first row.
        assertEquals(1, list.getSelectedIndex());

        Handset.choose("License code");
        Handset.awaitScreen("Enter your 12-digit license code");
        // Back from code entry must lead to the same options list, which is recognised by its last
        // row.
        Handset.press("Back");
        Handset.awaitScreen("License code\nRs. 0.00");
        Handset.press("About");
        Handset.awaitScreen("About | License Manager version 2.1.9");
        Handset.press("OK");
        Handset.awaitScreen("License code\nRs. 0.00");
        Handset.press("Exit");
        Handset.awaitEnd();
    }
}
