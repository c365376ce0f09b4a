/*
 * Adapter that tries a vendor-prefixed IMEI or IMSI property before the base lookups, sanitises a
 * found IMSI, and passes the IMEI through parseImei, which leaves R-prefixed ids untouched.
 */
package com.ellavik.adapter;

final class SamsungAdapter extends BaseDeviceAdapter {

	public SamsungAdapter() {
	}

	public final String getIMEI() {
		if(imei==null) {
			imei = System.getProperty("com.samsung.imei");
			if (imei == null)
			    imei = super.getIMEI();
			parseImei();
		}	     
		return imei;
	}

	public final String getIMSI() {
    		if(imsi==null) {
    			imsi = System.getProperty("com.samsung.imsi");
    			if (imsi == null)
           			imsi = super.getIMSI();
       			if (imsi != null)
       			{
       				imsi = sanitizeImei(imsi);
       			}
    		}
    		return imsi;
	}

	public final boolean isFlushReq() {
		return false;
	}

}
