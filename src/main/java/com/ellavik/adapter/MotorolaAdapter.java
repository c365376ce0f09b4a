/*
 * Adapter that tries vendor-prefixed IMEI and IMSI properties before the base lookups, reduces the
 * IMSI with sanitizeImei and the IMEI through parseImei, and returns true from isFlushReq.
 */
package com.ellavik.adapter;

final class MotorolaAdapter extends BaseDeviceAdapter {

    public MotorolaAdapter() {
    }

    public final String getIMEI() {
        if (imei == null) {
            imei = System.getProperty("com.motorola.imei");
            if (imei == null)
          	  imei = super.getIMEI();
            parseImei();
        }
        return imei;
    }

    public final String getIMSI() {
        if (imsi == null) {
	    	imsi = System.getProperty("com.motorola.imsi");
	    	if (imsi == null)
           	   imsi = super.getIMSI();
        
            	if (imsi != null) {
        		imsi = sanitizeImei(imsi);
        	}
    	}
    	return imsi;
    }


    public final boolean isFlushReq() {
        return true;
    }
}
