/*
 * Runs the client-side trial on the started shop: choosing the two-hour trial sets licence type 4
 * and stores the trial record, the next Download opens the game URL, and after a restart each
 * performAction(1) launch is counted until the sixth is refused. The second test sets
 * LMTrialUtil.trialRecord directly and steps getTrialStatus through its refusing cases, putting
 * the saved record back at the end.
 */
package com.ellavik.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Handset;
import javax.microedition.lcdui.List;

import org.junit.BeforeClass;
import org.junit.Test;

/** The client-side trial (type 4, not server based), and the trial status rules. */
public class TrialTest {

    /**
     * Starts the shop once for the class, so both tests run against the same static state.
     */
    @BeforeClass
    public static void start() throws Exception {
        Shop.start(null);
    }

    @Test
    public void trialActivatesThenDownloadOpensTheGameAndLaunchesAreCounted() throws Exception {
        Handset.press("Download");
        Handset.awaitScreen("License code");
        Handset.choose("Trial: 2 hours");
        Handset.awaitScreen("Get free games");
        LmController lm = new LmController();
        assertEquals(4, lm.getLicenseInfo().getLicenseType());
        assertNotNull(new com.ellavik.db.DBStore(LMTrialUtil.FILE_NAME).getRecords()[0]);
        Handset.press("Download");
        assertEquals("http://203.0.113.10/portals/tpay/dwn.do?ft=m&id=2734145"
                + "&UIDMSIN=356938035643809", Handset.awaitUrl());
        Handset.restart(); // the next start lists the games under the licensed title
        Handset.awaitScreen("Enjoy!!! Download your free games");

        for (int launch = 1; launch <= 5; launch++) { // <attempts>5</attempts>
            Shop.sleep(5);
            assertTrue("launch " + launch, lm.performAction(1));
        }
        Shop.sleep(5);
        // The sixth launch is refused.
        assertFalse(lm.performAction(1));
        // refused: the licence options come up, the used trial no longer among them
        assertEquals(3, ((List) Handset.awaitScreen("License code")).size());
    }

    @Test
    public void trialStatusRefusesAfterExpiryAClockSetBackOrTheLastLaunch() {
        // getTrialStatus gives 1 while the trial holds and -10 when it refuses.
        long now = System.currentTimeMillis();
        LicenseRecord saved = LMTrialUtil.trialRecord;
        LicenseRecord r = new LicenseRecord();
        LMTrialUtil.trialRecord = r;
        r.setCreatedDate(String.valueOf(now - 60000));
        r.setExpiryDate(String.valueOf(now + 60000));
        r.setExtraData(String.valueOf(now - 1000));
        // Under flags 2 the priority is checked: 1 passes and 2 is refused; with flags 0 the same
        // priority passes.
        r.flags = 2;
        r.setPriority(1);
        assertEquals(1, LMTrialUtil.getTrialStatus());
        r.setPriority(2);
        assertEquals(-10, LMTrialUtil.getTrialStatus());
        r.flags = 0; // no launch limit
        assertEquals(1, LMTrialUtil.getTrialStatus());
        r.setExtraData(String.valueOf(now + 60000)); // last access after now: clock set back
        assertEquals(-10, LMTrialUtil.getTrialStatus());
        r.setExtraData(String.valueOf(now - 1000));
        // An expiry 1 ms in the past refuses even though creation and last access are in range.
        r.setExpiryDate(String.valueOf(now - 1));
        assertEquals(-10, LMTrialUtil.getTrialStatus());
        LMTrialUtil.trialRecord = saved;
    }
}
