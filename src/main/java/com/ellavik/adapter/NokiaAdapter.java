/*
 * Adapter that tries vendor-prefixed properties before the base lookups for IMEI, IMSI, area code,
 * MCC and MNC. IMEI and IMSI values are then reduced to at most 15 hex characters. When the base
 * getMCC or getMNC slices the IMSI, it calls this class's getIMSI, so the slice comes from the
 * sanitised value.
 */
package com.ellavik.adapter;

final class NokiaAdapter extends BaseDeviceAdapter {
    public NokiaAdapter() {
    }

    public final String getIMEI() {
        if (imei == null) {
            imei = System.getProperty("com.nokia.mid.imei");
            if(imei == null)
            	imei = System.getProperty("com.nokia.imei");
            // When a vendor IMEI property is found, any cached IMSI is cleared, so the next
            // getIMSI call reads it afresh.
            if (imei == null)
                imei = super.getIMEI();
            else
                imsi = null;
            parseImei();
        }
        return imei;
    }

    public final String getIMSI() {
        if (imsi == null) {
            imsi = System.getProperty("com.nokia.mid.imsi");
            if (imsi == null)
                imsi = super.getIMSI();

            // An empty IMSI is turned into null, so the next call retries the lookup.
            if (imsi != null && imsi.length() > 0) {
                imsi = sanitizeImei(imsi);
            }
        	else {
        		imsi = null;
			}
        }
        return imsi;
    }

    public final String getLocalAreaCode() {
        if (localAreaCode == null) {
            localAreaCode = System.getProperty("com.nokia.mid.lac");
            if (localAreaCode == null)
                localAreaCode = super.getLocalAreaCode();
        }
        return localAreaCode;
    }

    public final String getMCC() {
        if (mcc == null) {
            mcc = System.getProperty("com.nokia.mid.countrycode");
            if (mcc == null)
                mcc = super.getMCC();
        }
        return mcc;
    }

    public final String getMNC() {
        if (mnc == null) {
            mnc = System.getProperty("com.nokia.mid.mnc");
            if (mnc == null)
                mnc = super.getMNC();
        }

        return mnc;
    }

    public final boolean isFlushReq() {
        return false;
    }
}
