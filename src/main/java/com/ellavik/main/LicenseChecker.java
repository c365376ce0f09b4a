package com.ellavik.main;

import com.ellavik.adapter.DeviceAdapterFactory;
import com.ellavik.adapter.DeviceCapabilityIntf;

/**
 * 
 * <p><b>About:</b></p>
 *
 * The class that verifies the license information that is stored
 *
 */	
final class LicenseChecker {

	/**verification flag*/
	boolean verified = false;	
		
	/**the raw config data*/
	byte[] rawConfig = null;
	
	/**parsed stream header*/
	StreamHeaderParser header = null;

	LicenseChecker(){
	}

	/**
	 * constructor
	 * @param rawConfig the config as stored in the byte array
	 */
	public LicenseChecker(byte[] rawConfig){
		this.rawConfig = rawConfig;		
	}
	
	/**
	 * this method checks the stored license information against the current device,
	 * or loads the given config
	 */
	public static void verifyConfig(byte[] rawConfig, boolean forceParse){		
		// Stored records are reused only when the current IMSI or SMSC matches the stored value.
		// Otherwise the store is cleared and loading restarts without config data. Any exception
		// is swallowed.
		try{
		LicenseStore store = LmController.getConfigReader();		
		
		if(store.hasStoredRecords && rawConfig == null){			
			
			DeviceCapabilityIntf dca=DeviceAdapterFactory.getDeviceCapabilityDetector();
			
			String rmsImsi = store.imsi;
			String rmsSmsc = store.smsc;
			String currentSmsc = dca.getSMSC();
			String currentImsi = dca.getIMSI();

			// Stored text "null" means absent, so it never matches.
			rmsImsi = ("null".equals(rmsImsi)) ? null : rmsImsi;
			rmsSmsc = ("null".equals(rmsSmsc)) ? null : rmsSmsc;
			
			if(currentImsi==null && currentSmsc==null){
				LmController.getConfigReader().clear();
				verifyConfig(null, false);
				return;
			}
			
			// Current values are trimmed before comparing; stored values are not.
			if((currentImsi!=null && currentImsi.trim().equals(rmsImsi))||
					(currentSmsc!=null && currentSmsc.trim().equals(rmsSmsc))){
				store.reload();
			}else{
				LmController.getConfigReader().clear();
				verifyConfig(null, false);
				return;
			}
		}else
			new ConfigLoader(rawConfig, forceParse).load();
		}catch(Exception ex){
		}
	}




}
