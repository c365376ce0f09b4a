package com.ellavik.drm;

import java.lang.reflect.Field;

import com.ellavik.main.LmController;

/**
 * Test helper: puts a rights object in force as a paid, vendor-signed answer would. Nothing here
 * can sign one, so only test code makes it, set straight into the verifier (no binding to the
 * device: "null" IMEI, IMSI, SMSC and BMA).
 */
public final class TestRights {

    private TestRights() {
    }

    public static void install(int type, long created, long expiry, String subsEnd, String code) throws Exception {
        RightsObject ro = new RightsObject();
        ro.setApplicationID("CONTENT_ID");
        ro.setAppCode("");
        ro.setImei("null");
        ro.setImsi("null");
        ro.setSmsc("null");
        ro.setBma("null");
        ro.setLicType(String.valueOf(type));
        ro.setCreatedDate(String.valueOf(created));
        ro.setExpiryDate(String.valueOf(expiry));
        ro.setLicDays(String.valueOf((expiry - created) / 86400000L));
        ro.setSubsEDate(subsEnd);
        ro.setLicenseCode(code);
        ro.trusted = true;
        Field active = DrmVerifier.class.getDeclaredField("activeRecord");
        active.setAccessible(true);
        active.set(LmController.getLicenseManager().getDRMVerifier(), ro);
    }
}
