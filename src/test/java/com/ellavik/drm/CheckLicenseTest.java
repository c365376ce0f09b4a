/*
 * Drives LmController.checkLicense through its return codes. Before anything is installed the
 * result is 15. After that the test edits one field of the same installed RightsObject at a time
 * and restores it before the next edit, so each code comes from a single mismatch.
 */
package com.ellavik.drm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Handset;

import org.junit.Test;

import com.ellavik.main.LmController;

/**
 * LmController.checkLicense: 15 without a licence, 1 for one in force (and performAction lets the
 * feature through), then each binding or time fault by its code.
 */
public class CheckLicenseTest {

    private static final String IMEI = "356938035643809", IMSI = "404450123456789";

    @Test
    public void checkLicenseCodes() throws Exception {
        System.setProperty("phone.imei", IMEI);
        System.setProperty("phone.imsi", IMSI);
        Handset.start("D2C_Bundle_ODP");
        LmController lm = new LmController();
        assertEquals("no licence", 15, lm.checkLicense());

        long now = System.currentTimeMillis();
        // Type 2 is created two days ago and expires one day ago. The past expiry only counts once
        // the type becomes "0" at the end, which gives -10.
        TestRights.install(2, now - 2 * 86400000L, now - 86400000L, "null", "null");
        RightsObject ro = (RightsObject) LmController.getLicenseManager().getDRMVerifier().getLicenseInfo();
        // The licence is bound to this handset's IMEI and IMSI. With trusted cleared it still
        // counts as in force.
        ro.setImei(IMEI);
        ro.setImsi(IMSI);
        ro.trusted = false;
        assertEquals("permanent, bound to this handset and SIM", 1, lm.checkLicense());
        assertTrue(lm.performAction(1));

        ro.setApplicationID("OTHER_APP");
        assertEquals("other application", 17, lm.checkLicense());
        ro.setApplicationID("CONTENT_ID");
        ro.setImei("356938035643800");
        assertEquals("other handset", 13, lm.checkLicense());
        ro.setImei(IMEI);
        ro.setImsi("404450123456700");
        assertEquals("other SIM", 16, lm.checkLicense());
        ro.setImsi(IMSI);
        // Licence type "3" gives 12 while every binding still matches.
        ro.setLicType("3");
        assertEquals("no time record for this type", 12, lm.checkLicense());
        ro.setLicType("0");
        assertEquals("periodic, past its expiry", -10, lm.checkLicense());
    }
}
