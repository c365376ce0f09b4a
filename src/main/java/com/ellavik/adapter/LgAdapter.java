/*
 * Adapter that tries a vendor-prefixed IMEI or IMSI property before the base lookups, then reduces
 * the IMSI with sanitizeImei and the IMEI through parseImei, which skips R-prefixed ids.
 */
package com.ellavik.adapter;

final class LgAdapter extends BaseDeviceAdapter {

	public LgAdapter() {
	}

	public final String getIMEI() {
		if(imei==null) {
		    imei = System.getProperty("com.lge.imei");
		    if (imei == null)
		       imei = super.getIMEI();
		    parseImei();
		}
		return imei;
	}


	public final String getIMSI() {
    	if(imsi==null) {
    		imsi = System.getProperty("com.lge.imsi");
    		if (imsi == null)
    	  		 imsi = super.getIMSI();
    		if (imsi != null) {
    			imsi = sanitizeImei(imsi);
    		}

        }
    	return imsi;
    }


	public final boolean isFlushReq() {
		return false;
	}

}
