/*
 * Builds licence state through the UI: the first SMS of a three-SMS payment, then a client trial.
 * It waits until each of four record stores exists, then checks that one deleteAllLicenses call
 * removes every one of them.
 */
package com.ellavik.main;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Handset;

import org.junit.Test;

import com.ellavik.db.DBStore;

/**
 * deleteAllLicenses after a first SMS payment (temporary licence, pending payment, its progress)
 * and a trial: every one of these stores is gone.
 */
public class DeleteAllLicensesTest {

    @Test
    public void deleteAllLicensesRemovesTempTrialAndPendingPayment() throws Exception {
        Shop.start(null);
        Shop.pay("Full license", "SMS");
        Handset.awaitScreen("Press Send to send SMS 1 of 3.");
        Handset.press("Send");
        Handset.awaitScreen("SMS 2 of 3");
        LMTrialUtil.activateTrialLicense(3);
        // In order: the temporary licence, the trial, the pending SMS payment and its progress.
        // The index is the assertion message.
        DBStore[] stores = { new DBStore("lmCONTENT_ID001t"), new DBStore(LMTrialUtil.FILE_NAME),
                new DBStore(LicenseSmsReceiver.storeName), new DBStore(SmsProgressStore.STORE_NAME) };
        for (int i = 0; i < stores.length; i++) {
            // Each store is polled up to 100 times at 50 ms, about five seconds, because it may
            // appear after the screen has changed.
            for (int w = 0; w < 100 && !stores[i].dbExists(); w++)
                Shop.sleep(50);
            assertTrue(String.valueOf(i), stores[i].dbExists());
        }

        new LmController().deleteAllLicenses();
        for (int i = 0; i < stores.length; i++)
            assertFalse(String.valueOf(i), stores[i].dbExists());
    }
}
