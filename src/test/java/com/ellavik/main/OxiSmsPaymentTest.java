/*
 * Pays the full licence by operator billing, which goes out as a single OXI SMS. It checks the
 * payment record stored for it, then waits with no reply until the confirmation wait gives up and
 * an alert leads back to the game list.
 */
package com.ellavik.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.Handset;

import org.junit.Test;

import com.ellavik.db.DBStore;

/** OXI SMS payment (OxiSmsPayment), with no answer until the 20-second timeout. */
public class OxiSmsPaymentTest {

    @Test
    public void payNowSendsOneEncryptedSmsThenWaitsAndTimesOut() throws Exception {
        Shop.start("ABC1234");
        Shop.pay("Full license", "Operator billing");
        // describe turns the form into text, so the phone-bill notice can be searched within it.
        String form = Handset.describe(Handset.awaitScreen("Test App\n | Price: Rs. 122.39\n"));
        assertTrue(form, form.indexOf("The amount will be charged to your phone bill.") > 0);
        Handset.press("Accept");
        Handset.awaitScreen("Thank you for your purchase.");
        // keyword, "07", the custom base-64 of the 112-byte RSA block of the payload
        String sms = Shop.sms(0);
        assertTrue(sms, sms.matches("sms://9999912345 OXI 07[a-zA-Z0-9+-]{150}"));
        // The first seven records of the lmpr store describe the pending payment. The assertion
        // pins their order and values, including the formatted price.
        String[] lmpr = new DBStore("lmpr").getRecords();
        assertEquals("[50000, 1, 1, false, true, Rs. 122.39, 20]",
                Arrays.asList(lmpr).subList(0, 7).toString());

        Handset.press("OK");
        Handset.awaitScreen("Waiting for payment confirmation...");
        // After 17 seconds the wait screen is still up, so the wait has not ended early. The
        // no-confirmation alert must follow once the timeout passes.
        Shop.sleep(17000);
        Handset.awaitScreen("Waiting for payment confirmation...");
        Handset.awaitScreen(
                "No payment confirmation was received. If you were charged, please contact your operator.");
        Handset.press("OK");
        Handset.awaitScreen("Get free games");
    }
}
