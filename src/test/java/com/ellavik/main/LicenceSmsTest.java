/*
 * Delivers licence SMS to port 50000 through MicroEmulator's SMS connection, with bodies built bit
 * by bit by BitEncoder. In the v2 layout, a non-zero result shows the operator error and writes
 * nothing to lmpr, and result 0 with an unrecognised signature shows the transaction alert. The v1
 * message after three sent SMS is refused too: lmpr records two chances left and no rights store
 * is made. After each refusal the licence type stays 15.
 */
package com.ellavik.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import javax.microedition.lcdui.Handset;

import org.junit.Test;
import org.microemu.cldc.sms.Connection;

import com.ellavik.db.DBStore;
import com.ellavik.util.BitEncoder;

/** The licence SMS to the listening port, in both layouts, without a vendor signature. */
public class LicenceSmsTest {

    @Test
    public void unsignedLicenceSmsIsRefusedAndFailureCodesShowTheirText() throws Exception {
        Shop.start("ABC1234");
        LmController lm = new LmController();
        // v2 (OXI): result, pay control (licence type), purchase control (days), 0, price, signature
        oxiPay();
        // Result 4 shows up as "operator error 4" in the alert text.
        Connection.deliver(50000, v2(4, 2));
        Handset.awaitScreen("Information | Payment failed (operator error 4).");
        Handset.press("OK");
        Handset.awaitScreen("Get free games");
        assertNull(new DBStore("lmpr").getRecords());

        oxiPay();
        Connection.deliver(50000, v2(0, 2)); // "success", signature not the vendor's
        Handset.awaitScreen("Information | The transaction could not be completed.");
        Handset.press("OK");
        Handset.awaitScreen("Get free games");
        assertEquals(15, lm.getLicenseInfo().getLicenseType());

        // v1 (premium SMS), once all three SMS are sent: header, signature, key, days, type, extra
        Shop.pay("Full license", "SMS");
        for (int n = 1; n <= 3; n++) {
            Handset.awaitScreen("Sending SMS " + n + " of 3.");
            Handset.press("Send");
        }
        Handset.awaitScreen("Thank you for your purchase.");
        // v1 widths: an 8-bit header, 112 signature bytes, a 1-bit key, 12-bit days (30), a 4-bit
        // type (2) and a 12-bit extra field.
        BitEncoder e = new BitEncoder();
        e.addValue(0, 8);
        for (int i = 0; i < 112; i++)
            e.addValue(0x5A, 8);
        e.addValue(0, 1);
        e.addValue(30, 12);
        e.addValue(2, 4);
        e.addValue(0, 12);
        Connection.deliver(50000, e.toByteArray());
        Handset.awaitScreen("Get free games");
        assertEquals(15, lm.getLicenseInfo().getLicenseType());
        assertEquals("2", new DBStore("lmpr").getRecords()[1]); // two more chances
        assertNull(new DBStore("lmABC1234001r").getRecords());
    }

    /**
     * Pays by operator billing and waits for the thanks screen, so the SMS that follows answers a
     * pending purchase.
     */
    private static void oxiPay() {
        Shop.pay("Full license", "Operator billing");
        Handset.awaitScreen("Press Accept to pay.");
        Handset.press("Accept");
        Handset.awaitScreen("Thank you for your purchase.");
    }

    /**
     * Widths are 4-bit result, 4-bit type, 12-bit days (30), a 12-bit zero and an 8-bit price, 40
     * bits, followed by the 112 signature bytes.
     */
    private static byte[] v2(int result, int licType) {
        BitEncoder e = new BitEncoder();
        e.addValue(result, 4);
        e.addValue(licType, 4);
        e.addValue(30, 12);
        e.addValue(0, 12);
        e.addValue(0, 8);
        for (int i = 0; i < 112; i++)
            e.addValue(0x5A, 8);
        return e.toByteArray();
    }
}
