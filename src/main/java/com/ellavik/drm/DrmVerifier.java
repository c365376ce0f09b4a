/*
 * Keeps an active and a temporary rights object and stores each in a per-application record store
 * whose name getStoreName builds. generateTempRO creates a temporary object. setFinalRO promotes
 * it once an RSA signature over its encrypted form verifies, and parseRO installs an active one
 * directly. loadRO restores either object from storage. checkLicense compares the active object
 * with the device and, if those checks pass, checkTrialTime applies the timing rules, using a
 * separate store that storeTime rewrites.
 */
package com.ellavik.drm;

import com.ellavik.adapter.DeviceAdapterFactory;
import com.ellavik.adapter.DeviceCapabilityIntf;
import com.ellavik.conf.LmAppConfigIntf;
import com.ellavik.conn.ConnUtility;
import com.ellavik.db.DBStore;
import com.ellavik.exception.LmException;
import com.ellavik.main.LmController;
import com.ellavik.main.LmDataAccessIntf;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Date;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

final class DrmVerifier implements LmDrmVerifierIntf {

	/**
	 * checkLicense and getLicenseInfo work on this object; it is null when nothing is loaded or
	 * when the last load, parse or install failed.
	 */
	private RightsObject activeRecord = null;

	private RightsObject tempRecord = null;

	private String aid = null;

	public DrmVerifier(){

		LmDataAccessIntf lmCX = LmController.getLicenseManager();
		lmCX.getDid();
		// The aid is cached so checkLicense can compare each record's AID with it; the did result
		// is discarded here because getStoreName fetches it again.
		this.aid = lmCX.getAid();
	}

	/**
	 * Reads entry 0 as the license bytes and entry 1 as the signature. If checkLicense returns
	 * -10, the active object is marked expired. It is then dropped in favour of the temporary
	 * object when a temporary store exists. The recursive call passes true, so it cannot recurse
	 * again. Any exception leaves the target field null.
	 */
	public final void loadRO(boolean b_Tmp) {

		RightsObject temp = new RightsObject();
		try {
			// Read license record and signature from the record store
			DBStore license = null;
			license = new DBStore(getStoreName(b_Tmp));

			if(license.dbExists()){
				String[] rec = license.getRecords();
				byte license_rec[] = rec[0].getBytes();
				byte lic_sig[] = rec[1].getBytes();

				//Read license details from the license record
				temp.temp = b_Tmp;
				if(temp.readRO(license_rec, lic_sig)) {
					if(b_Tmp){
						this.tempRecord = temp;
					} else {
						this.activeRecord = temp;
						if(this.checkLicense()==-10){
							this.activeRecord.setExpired(true);

							license = new DBStore(getStoreName(true));
							if (license.dbExists()){
								this.activeRecord = null;
							}
						}
					}
				}
			}
			if(this.activeRecord == null && !b_Tmp){
				this.loadRO(true);
			}
		}	catch(Exception rmfe) {
			if(b_Tmp){
				this.tempRecord = null;
			} else {
				this.activeRecord = null;
			}
		}
	}

	public final void removeTempRO() {
		DBStore license = null;
		license = new DBStore(getStoreName(true));
		if (license.dbExists()){
			license.removeDBStore();
			this.tempRecord = null;
		}
	}

	/**
	 * Each store is deleted only when its in-memory record is set, and the field is cleared even
	 * if the deletion fails.
	 */
	public final void deleteAllLicenses() {

		/* temp store */
		String recordTmp = getStoreName(true);
		if(this.tempRecord!=null) {
			try {
				RecordStore.deleteRecordStore(recordTmp);
			}catch (RecordStoreException e) {
			}
			this.tempRecord = null;
		}
		/* active store */
		if(this.activeRecord!=null) {
			String record = getStoreName(false);
			try {
				RecordStore.deleteRecordStore(record);
			}catch (RecordStoreException e) {
			}
			this.activeRecord = null;
		}
	}

	/**
	 * Returns 12 when there is no active record and 1 for type 2. In every other case it returns
	 * 1, 12 or -10 from the rules below, and -10 also marks the record expired.
	 */
	private int checkTrialTime() {
		int ret = 12;
		if (this.activeRecord!=null){
			long startd = this.activeRecord.getCreatedDate();
			long endd = this.activeRecord.getExpiryDate();
			long curT = new Date().getTime();
			if (this.activeRecord.getLicType()==2) {
				ret = 1;

			} else {
				long existT = 0, openT = 0;
				float times = 0;
				DBStore trialRec = new DBStore("MIDPLMTampRec");
				if(trialRec.dbExists()){
					try {
						String[] vals = null;
						vals = trialRec.getRecords();
						if(vals != null && vals.length > 0){
							existT = Long.parseLong(vals[0]);
							openT = Long.parseLong(vals[1]);
							times = Float.parseFloat(vals[3]);
						}
					} catch (Exception e) {
					}
					// Inside the validity window, new records pass. Other records pass only while
					// their stored hours, including any forward clock gap, stay at or under 8.
					if (curT >= startd && curT <= endd) {
						if (!this.activeRecord.isNew()){
							float tTime = times;
							long existT2 = existT;
							DrmVerifier dLic = this;
							boolean removeRec = true;
							long tEnd = dLic.activeRecord.getExpiryDate();
							/*
							 * Usage time is limited to 8 hours.
							 */
							if (tTime <= 8) {
								long times_l = (tEnd - curT)/1000/60;
								// A write time later than now adds the gap as whole minutes turned
								// into hours. For example, 7,200,000 ms ahead gives 120/60.0 =
								// 2.0, so 7 stored hours become 9, which is over 8; the state is
								// saved and 12 is returned.
								if(existT2 > curT){
									tTime += (existT2 - curT)/1000/60/60.0F;
								}
								if ( tTime > 8) {
									dLic.storeTime(existT2, tTime);
								} else {
									if(existT2 < curT){
										dLic.storeTime(times_l, tTime);
									} else {
										dLic.storeTime(existT2, tTime);
									}
									removeRec = false;
								}
							}
							if (removeRec){
								return 12;
							}
						}
						return 1;
					}
					// Outside the window, the gap to the stored write time is added as hours when
					// now is earlier than that time, or when now is later and that time is before
					// the start date. The state is then saved and the record expired.
					if(curT < existT){
						times += (existT - curT)/1000/60/60.0F;
					}else if(curT > existT && existT < startd){
						times += (curT - existT)/1000/60/60.0F;
					}
					storeTime(openT, times);
				} else {
					// When there is no tracking store, only types 4 and 0 can pass, and only while
					// they are new and inside the window; other types return 12.
					if (this.activeRecord.getLicType() != 4
							&& this.activeRecord.getLicType() != 0) {
						return ret;
					}
					if (curT >= startd && curT <= endd && this.activeRecord.isNew()) {
						return 1;
					}
				}
				ret = -10;
				this.activeRecord.setExpired(true);
			}
		}
		return ret;
	}

	/**
	 * Rewrites four values in order: the current time, t, a type code chosen from the active
	 * record's type, and times. A t of zero or less removes the store right after it is written.
	 * activeRecord must be non-null.
	 */
	public final void storeTime(long t, float times) {
		DBStore trialRec = null;
		int licType = 0x88;
		if (this.activeRecord.getLicType()==4) {
			licType =0x90;
		}
		trialRec = new DBStore("MIDPLMTampRec");
		String[] vals = {String.valueOf(System.currentTimeMillis()), String.valueOf(t), String.valueOf(licType), String.valueOf(times)};
		trialRec.addRecord(vals, true);
		if (t <= 0){
			trialRec.removeDBStore();
		}
	}

	public final LmROIntf getLicenseInfo() {
		return this.activeRecord;
	}

	/**
	 * frTime is parsed as hexadecimal ("1A" is 26) to give the created time. The expiry is one day
	 * later unless licType is 2, in which case both times are equal. Missing identifiers are
	 * stored as the string "null", and checkLicense skips those.
	 */
	public final void generateTempRO(int licType, int noDays, String frTime) {

		//	Length of one day in milliseconds.
		int days = 24 * 60 * 60 * 1000 * 1;

		//	Get device based fields.
		DeviceCapabilityIntf devCap =
			DeviceAdapterFactory.getDeviceCapabilityDetector();
		String tmpString=null, bmaStr=null;

		LmDataAccessIntf lmCX = LmController.getLicenseManager();
		LmAppConfigIntf config = lmCX.getAppConfig();

		this.tempRecord = new RightsObject();
		this.tempRecord.setRightsId("939942848");
		this.tempRecord.setProductName("-1151302436");
		this.tempRecord.setResellerID(config.getRID());
		// The first three characters of the aid become the application ID and the rest the app
		// code, so the aid must be at least three characters long.
		this.tempRecord.setAppCode(lmCX.getAid().substring(3));
		this.tempRecord.setContVer(String.valueOf(2));
		this.tempRecord.setApplicationID(lmCX.getAid().substring(0, 3));

		tmpString = devCap.getDeviceInfo();
		if (tmpString == null){
			tmpString = bmaStr = "null";
		}else if (tmpString.startsWith("BTM")){
			bmaStr = tmpString.substring(3);
			tmpString = "null";
		}else{
			if (tmpString.startsWith("R")){
				tmpString = tmpString.substring(1);
			}
			bmaStr = "null";
		}
		this.tempRecord.setImei(tmpString);
		this.tempRecord.setBma(bmaStr);

		tmpString = devCap.getOprInfo();
		if (tmpString == null){
			tmpString = bmaStr= "null";
		}else{
			if (tmpString.startsWith("S")){
				bmaStr = tmpString.substring(1);
				tmpString = "null";
			}else{
				bmaStr = "null";
			}
		}
		this.tempRecord.setImsi(tmpString);
		this.tempRecord.setSmsc(bmaStr);

		this.tempRecord.setLicenseCode("null");
		this.tempRecord.setLicType(String.valueOf(licType));

		long twT = Long.parseLong(frTime, 16);
		this.tempRecord.setCreatedDate(String.valueOf(twT));
		if(licType != 2){
			twT +=  days;
		}
		this.tempRecord.setExpiryDate(String.valueOf(twT));
		this.tempRecord.setLicDays(String.valueOf(noDays));
		this.tempRecord.setSubsEDate("null");
		this.tempRecord.setExtraData(String.valueOf("0"));

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);

		try {
			this.tempRecord.writeTo(dos);

			byte[] roData = baos.toByteArray();
			// At this point twT holds the expiry time, after the day was added, and it is the
			// encryption input. The signature stored for the temporary pair is the bytes of
			// "null".
			byte[] roEnc = new CryptoEngine().encrypt(roData, twT);

			byte[] dummySig = "null".getBytes();

			storeRecord(roEnc, dummySig, true);
		} catch(IOException e) {
			// LmException must be unchecked because this method declares no throws.
			throw new LmException("RO generation failed: " + e.getMessage());
		} catch (java.lang.Exception reE){
			throw new LmException("Store RO failed: " + reE.getMessage());
		}finally {
			ConnUtility clUt = new ConnUtility();
			clUt.closeOutputStream(dos);
			clUt.closeOutputStream(baos);
		}
	}

	/**
	 * Returns 15 with no active record, 17 on an AID mismatch, 13 on an IMEI or BMA mismatch and
	 * 16 on an IMSI or SMSC mismatch; if all match it returns checkTrialTime's result. A device
	 * that fails both checks returns 16, because that assignment runs last.
	 */
	public final int checkLicense() {
		int errorNo = 0;
		if (this.activeRecord == null) {
			return 15;
		}
		String recAID = this.activeRecord.getAID();
		if (!recAID.equals(this.aid)){
			return 17;
		}
		/*
		 * Access the Device Capability API
		 */
		String iMei = null;
		DeviceCapabilityIntf dCap =
			DeviceAdapterFactory.getDeviceCapabilityDetector();
		String val = null;
		if((val = dCap.getIMEI())!=null) {
			if (val.startsWith("R")){
				val = val.substring(1);
			}
			iMei = val;
			if (!"null".equals(this.activeRecord.getImei())) {
				if (!iMei.equals(this.activeRecord.getImei())) {
					errorNo = 13;
				}
			}
		}else if (dCap.getBMA()!=null) {
			if (!"null".equals(this.activeRecord.getBma())) {
				if(!dCap.getBMA().equals(this.activeRecord.getBma())){
					errorNo = 13;
				}
			}
		}
		/*
		 * Take the IMSI of the Smart Card using the Device Capability API if
		 * the IMSI is available, then the license will be for IMSI of the
		 * Smart Card. These IMSIs are compared with the stored one and if they
		 * do not match then an errorId is generated.
		 *
		 * If the IMSI is not available, else check the SMSC. These SMSCs are
		 * compared too with the stored SMSC and if they do not match, then an
		 * errorId is generated
		 */
		if(!"null".equals(this.activeRecord.getImsi()) && (val = dCap.getIMSI())!= null){
			if (!val.equals(this.activeRecord.getImsi())){
				errorNo = 16;
			}
		}else if (!"null".equals(this.activeRecord.getSmsc()) && (val = dCap.getSMSC())!=null) {
			if (!val.equals(this.activeRecord.getSmsc())){
				errorNo = 16;
			}
		}
		/*
		 * Only when the device checks pass, the trial time is checked.
		 */
		if (errorNo == 0) {
			errorNo = this.checkTrialTime();
		}

		return errorNo;
	}

	/**
	 * The expiry is set to iMax days after the created time. For example, iMax 30 adds
	 * 2,592,000,000 ms, which is beyond int range, so the multiplier is long. The signature must
	 * cover the encrypted record as rewritten here. A non-numeric argument throws before the try.
	 */
	public final boolean setFinalRO(String iMax, String licType, byte[] signature) {

		boolean installed = false;
		int maxTimes = Integer.parseInt(iMax);
		int lType = Integer.parseInt(licType);
		if (this.tempRecord!=null && this.tempRecord.getLicType()==lType){
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			try {
				/***********************************************************************
				 * Prepare the final version of the temp record and encrypt it.
				 *
				 */
				this.tempRecord.setLicDays(iMax);
				long twT = this.tempRecord.getCreatedDate();
				this.tempRecord.setExpiryDate(String.valueOf(twT+86400000L*maxTimes));
				this.tempRecord.writeTo(dos);

				byte[] roData = baos.toByteArray();
				byte[] roEnc = new CryptoEngine().encrypt(roData, this.tempRecord.getCreatedDate());
				/********************************************************************
				 * Verify the signature here.
				 */
				if(RsaSignatureUtil.verifySignature(roEnc, signature)){
					this.activeRecord = this.tempRecord;
					this.activeRecord.temp = false;
					if (this.activeRecord.getLicType()==0
							|| this.activeRecord.getLicType()==4) {
						this.activeRecord.trusted = true;
					}

					// The active pair is stored before the temporary store is removed, so a
					// failure in between leaves the temporary copy on disk.
					storeRecord(roEnc, signature, false);

					/* reset management time */
					if (this.activeRecord.getLicType()==4 || this.activeRecord.getLicType()==0) {
						// Tracking starts with the licence length in minutes and zero hours; for
						// example, 30 days gives 43,200.
						long fT = (this.activeRecord.getExpiryDate() - this.activeRecord.getCreatedDate())/1000/60;
						this.storeTime(fT, 0);
					}
					/* remove temporary rec. */
					new DBStore(getStoreName(true)).removeDBStore();

					installed = true;
					this.tempRecord = null;
				}
			} catch (Exception re) {
				this.activeRecord = null;
				this.tempRecord.temp = true;
				installed = false;
			}
		}
		return installed;
	}

	/**
	 * Data and signature are stored as received once readRO accepts them. The tracking store is
	 * seeded before checkLicense runs, so that checkTrialTime finds it.
	 */
	public final void parseRO(byte[] data, byte[] signature) {
		this.activeRecord = new RightsObject();
		/** Parsing Rights Object Data*******/
		try { // Read license details from the license record
			if(this.activeRecord.readRO(data, signature)) {
				this.activeRecord.trusted = true;
				if (this.activeRecord.getLicType()==4 || this.activeRecord.getLicType()==0) {
					long fT = (this.activeRecord.getExpiryDate() - this.activeRecord.getCreatedDate())/1000/60;
					this.storeTime(fT, 0);
				}
				this.storeRecord(data, signature, false);
				if(this.checkLicense()==-10) {
					this.activeRecord.setExpired(true);
				}
			} else {
				this.activeRecord = null;
			}
		} catch(Exception re) {
			this.activeRecord = null;
			return;
		}
	}

	/**
	 * For example, aid ABC123 and did D9 give lmABC123D9t for the temporary store and lmABC123D9r
	 * for the active one.
	 */
	private static String getStoreName(boolean b) {
		StringBuffer stName = new StringBuffer("lm");
		LmDataAccessIntf lmCX = LmController.getLicenseManager();

		stName.append(lmCX.getAid());
		stName.append(lmCX.getDid());
		if(b) {
			stName.append("t");
		} else {
			stName.append("r");
		}

		return stName.toString();
	}

	/**
	 * The pair is written as two strings, which loadRO reads back at indexes 0 and 1.
	 */
	private static void storeRecord(byte[] recData, byte[] recSig, boolean temporary) {
		String[] recs = { new String(recData), new String(recSig) };
		DBStore rsDB = new DBStore(getStoreName(temporary));
		rsDB.addRecord(recs, true);
	}
}
