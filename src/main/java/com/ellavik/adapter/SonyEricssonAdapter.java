/*
 * Adapter that checks vendor property keys before the base lookups for IMEI, IMSI, area code, MCC
 * and MNC. A found IMSI is sanitised, the IMEI goes through parseImei, and isFlushReq returns
 * true. Because the base getMCC and getMNC call getIMSI, their IMSI-derived fallback uses this
 * class's longer IMSI chain.
 */
package com.ellavik.adapter;

final class SonyEricssonAdapter extends BaseDeviceAdapter {

    public SonyEricssonAdapter() {
    }

    public final String getIMEI() {
        if (imei == null) {
            imei = System.getProperty("com.sonyericsson.imei");
            if (imei == null)
                imei = super.getIMEI();
            parseImei();
        }
        return imei;
    }

    public final String getIMSI() {
        if (imsi == null) {
            // Tries a plain IMSI key and then three vendor-prefixed keys in order; the first
            // non-null value wins before the base phone.imsi and imsi keys are consulted.
            imsi = System.getProperty("IMSI");
            if (imsi == null)
            	imsi = System.getProperty("com.sonyericsson.mid.imsi");
            if (imsi == null)
            	imsi = System.getProperty("com.sonyericsson.imsi");
            if (imsi == null)
            	imsi = System.getProperty("com.sonyericsson.sim.imsi");
            if (imsi == null)
                imsi = super.getIMSI();
            if (imsi != null) {
                imsi = sanitizeImei(imsi);
            }
        }
        return imsi;
    }

    /**
     * Prefers the vendor network area-code property and falls back to the base lac and LocAreaCode
     * keys.
     */
    public final String getLocalAreaCode() {
        if (localAreaCode == null) {
            localAreaCode = System.getProperty("com.sonyericsson.net.lac");
            if (localAreaCode == null)
                localAreaCode = super.getLocalAreaCode();
        }
        return localAreaCode;
    }

    public final String getMCC() {
        if (mcc == null) {
            mcc = System.getProperty("com.sonyericsson.net.mcc");
            if (mcc == null)
               mcc = super.getMCC();
       	}
        return mcc;
    }

    public final String getMNC() {
        if (mnc == null) {
            mnc = System.getProperty("com.sonyericsson.net.mnc");
            if (mnc == null)
                mnc = super.getMNC();
        }
        return mnc;
    }

    public final boolean isFlushReq() {
        return true;
    }
}
