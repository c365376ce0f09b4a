/*
 * Simulates restarts by writing record stores directly and running LicenseGuard.initialize through
 * restart. One test seeds a pending SMS payment: at 23 hours old it is kept, and once progress 25
 * hours old is saved, both stores are removed. The other edits single records of a stored config
 * to test reuse on the same IMSI, on a matching SMSC alone, on another SMSC, and after expiry. The
 * last test checks the day rule of validateAppConfig.
 */
package com.ellavik.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;

import javax.microedition.lcdui.Handset;

import org.junit.BeforeClass;
import org.junit.Test;

import com.ellavik.db.DBStore;

/**
 * The licence check at start (LicenseGuard.initialize), run again on record stores left by an
 * earlier session, as a restart would: the one-day reset of a pending SMS payment, and the stored
 * config, reused only on the same SIM and not once expired.
 */
public class LicenceCheckAtStartTest {

    private static final long HOUR = 3600000L;
    private static LicenseGuard guard;

    @BeforeClass
    public static void start() {
        Handset.startReadmeHandset();
        guard = LicenseGuard.getInstance();
    }

    /**
     * Both flags are cleared first, so a flag left by an earlier run cannot satisfy an assertion.
     */
    private static void restart() {
        guard.setGraceActive(false);
        guard.setPaymentRequired(false);
        guard.initialize();
    }

    /**
     * Timestamps go into records as hexadecimal milliseconds, counted back from now.
     */
    private static String hexTime(long ago) {
        return Long.toString(System.currentTimeMillis() - ago, 16);
    }

    @Test
    public void smsPaymentOlderThanADayIsReset() throws Exception {
        DBStore payment = new DBStore(LicenseSmsReceiver.storeName);
        DBStore tempRo = new DBStore("lmCONTENT_ID001t");
        // The seventh field is the hex time, 23 hours ago, which is inside a day, so the restart
        // keeps both stores.
        payment.addRecord(new String[] { "50001", "1", "1", "false", "false", "3", hexTime(23 * HOUR), "2" }, true);
        tempRo.addRecord(new String[] { "ro", "null" }, true);
        restart();
        assertTrue("younger than a day: kept", payment.dbExists());
        assertTrue(tempRo.dbExists());

        // Progress timed 25 hours ago is past a day. The restart clears it and deletes the payment
        // and temporary licence stores.
        SmsProgressStore.saveProgress(1, 2, SignedConfig.parse("/config.xml").getLicenseType(0), hexTime(25 * HOUR), 50001);
        restart();
        assertNull(SmsProgressStore.readProgress());
        assertFalse(payment.dbExists());
        assertFalse(tempRo.dbExists());
    }

    @Test
    public void storedConfigIsReusedOnlyOnTheSameSimAndUntilItExpires() throws Exception {
        DBStore stored = new DBStore("lmcfgCONTENT_ID001");
        SignedConfig.load("/config.xml", "/operator.xml");
        // AOTA is set to 1 before storing. After restart, with no licence, payment is required and
        // the pending type is the stored 144.
        LmController.getConfigReader().config.getLicenseTypeBasicInfo().setAOTA(1);
        LmController.getConfigReader().storeDeviceInfo();
        restart();
        assertNotNull("same IMSI: reused", LmController.getConfigReader().config);
        assertFalse(guard.isGraceActive());
        assertTrue("aota 1, no licence: payment required", guard.isPaymentRequired());
        assertEquals(144, LicenseGuard.pendingLicenseTypeOf(guard));

        // With record 7 set to "null", the match falls to record 2, which holds this handset's
        // SMSC, so the config is kept.
        stored.updateRecord(7, "null");
        stored.updateRecord(2, "919810051914");
        restart();
        assertNotNull("same SMSC: reused", LmController.getConfigReader().config);

        // Another SMSC in record 2: the config is dropped, its store deleted and grace turned on.
        stored.updateRecord(2, "441234567890");
        restart();
        assertNull("other SIM: dropped", LmController.getConfigReader().config);
        assertFalse(stored.dbExists());
        assertTrue(guard.isGraceActive());

        SignedConfig.load("/config.xml", "/operator.xml");
        LmController.getConfigReader().storeDeviceInfo();
        // Record 1 holds the config's expiry date, and 2001-01-01 is past, so grace turns on.
        stored.updateRecord(1, "2001-01-01");
        restart();
        assertTrue("expired: grace", guard.isGraceActive());
        assertNull(LmController.getConfigReader().config);
    }

    @Test
    public void isPastDateFromTheStartOfTheGivenDay() {
        // Yesterday and today count as past, even with a "+05:30" offset. Tomorrow and 40 days
        // ahead do not.
        assertTrue(LmController.validateAppConfig(day(-1)));
        assertTrue(LmController.validateAppConfig(day(0) + "+05:30"));
        assertFalse(LmController.validateAppConfig(day(1)));
        assertFalse(LmController.validateAppConfig(day(40) + "+05:30"));
    }

    private static String day(int fromToday) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, fromToday);
        // Calendar months start at 0, hence +1. Parts are not zero-padded, so a day can read
        // 2030-1-5.
        return c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.DAY_OF_MONTH);
    }
}
