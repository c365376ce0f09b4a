/*
 * Calls processPayment with a position in the sorted type list and checks the screen it opens.
 * With the ids from ConfigRulesTest, position 1 is type 2 (pay modes), 4 is type 100 (code form)
 * and 3 is type 4 (trial); 5 is past the end.
 */
package com.ellavik.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Handset;

import org.junit.Test;

/** LmController.processPayment(i) opens the i-th licence type directly. */
public class DirectLicenseTypeTest {

    @Test
    public void processPaymentOpensPayModesRegistrationOrTrialAndIgnoresAnIndexPastTheTypes()
            throws Exception {
        Shop.start(null);
        LmController lm = new LmController();
        lm.processPayment(1); // full licence
        Handset.awaitScreen("SMS\nPrice: Rs. 5.00\n | Credit card\nPrice: Rs. 49.00\n");
        lm.processPayment(4); // licence code
        Displayable form = Handset.awaitScreen("Enter your 12-digit license code");
        // Position 5 is past the five types (0 to 4). After 300 ms the code form must still be
        // current.
        lm.processPayment(5);
        Shop.sleep(300);
        assertSame(form, Handset.current());
        lm.processPayment(3); // client trial
        Handset.awaitScreen("Get free games");
        // Position 3 is type id 4, which is now the licence type in force.
        assertEquals(4, lm.getLicenseInfo().getLicenseType());
    }
}
