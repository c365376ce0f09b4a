/*
 * Keeps a trial license as one encrypted, Base64-encoded record in a DBStore named by FILE_NAME,
 * and decides whether that trial still grants access. activateTrialLicense turns a license type's
 * length into seconds or days and has saveTrialRecord write a fresh record, loadTrialRO reads the
 * record back, and getTrialStatus compares its dates and use counter with the clock.
 * checkTrialAccess ties these together: it starts a trial when none exists, and on an allowed
 * access it advances the last-access time and counter, then starts a TrialSaveThread. The static
 * trialRecord is shared by all of them as a cache and is loaded lazily whenever it is null.
 */
package com.ellavik.main;

import com.ellavik.LicenseManagerIntf;
import com.ellavik.conf.LicenseType;
import com.ellavik.conf.LicenseTypeBasicInfo;
import com.ellavik.conf.LmAppConfigIntf;
import com.ellavik.conn.ConnUtility;
import com.ellavik.db.DBStore;
import com.ellavik.drm.CryptoEngine;
import com.ellavik.ui.MicroUi;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Date;

import org.bouncycastle.util.encoders.Base64;

public class LMTrialUtil {

	/**
	 * Evaluated once, on first use of this class, so LmController.init must already have set the
	 * app and developer ids. The result is one store per app and developer.
	 */
	public static String FILE_NAME = "LMTL" + LmController.getAppId() + LmController.getDeveloperId();
	/**
	 * Cached record shared by every method here; replaced on each save or successful load, and
	 * null until one of them succeeds.
	 */
	static LicenseRecord trialRecord;
	
	/**
	 * Builds a new record whose created date and last-access time (extra data) are both now and
	 * whose expiry is now plus the period; trialAttempts becomes the use limit in flags and the
	 * use counter (priority) starts at 0. A non-zero trialPeriod in seconds wins over daysCntr.
	 * Returns false if writing throws IOException.
	 */
	private static boolean saveTrialRecord(int daysCntr, int trialAttempts, long trialPeriod) {
		
		boolean status = false;
		ByteArrayOutputStream baos = null;
		DataOutputStream dos = null;
		try {
			
			baos = new ByteArrayOutputStream();			
			
			dos = new DataOutputStream(baos);
			
			trialRecord = new LicenseRecord();
			long current= System.currentTimeMillis();
			trialRecord.setCreatedDate(new Long(current).toString());			
			// Seconds to milliseconds, e.g. a two-hour type arrives as 7200 s and gives diff =
			// 7,200,000 ms.
			long diff = trialPeriod * 1000;
			if(trialPeriod==0){
				// Day fallback: 3 days gives 3 * 86,400,000 = 259,200,000 ms; the 24L keeps the
				// product in long arithmetic.
				diff = daysCntr * 24L * 60 * 60 * 1000;
			}
			
			trialRecord.setExpiryDate(new Long(current + diff).toString());
			trialRecord.setExtraData(new Long(current).toString());
			
			trialRecord.flags = trialAttempts;
			trialRecord.setPriority(0);

			trialRecord.writeTo(dos);
			byte[] recData = baos.toByteArray();
			ConnUtility cu = new ConnUtility();
			cu.closeOutputStream(baos);
			cu.closeOutputStream(dos);
			CryptoEngine ce = new CryptoEngine();
			byte[] encData = ce.encrypt(recData, false);

			// The store holds a single record, so an existing store is overwritten at record id 1
			// rather than appended to.
			DBStore dbStore = new DBStore(FILE_NAME);
			if (dbStore.dbExists())		
				dbStore.updateRecord(1, new String(Base64.encode(encData)));
			else {
				String[] data = new String[1];
				data[0] = new String(Base64.encode(encData));
				dbStore.addRecord(data, true);
			}
			status = true;
		} catch (IOException e) {
		} finally {
			ConnUtility cu = new ConnUtility();
			cu.closeOutputStream(baos);
			cu.closeOutputStream(dos);
		}
		return status;
	}

	/**
	 * Decrypts the first stored record and parses it into trialRecord. With no stored data the
	 * cached record is returned unchanged, which may be null; the finally block closes both
	 * streams even if parsing fails.
	 */
	public static LicenseRecord loadTrialRO() {
		ByteArrayInputStream bais = null;		
		DataInputStream dis = null;
		try {
			DBStore dbStore = new DBStore(FILE_NAME);
			String[] data = dbStore.getRecords();
			if ((data != null) && (data.length > 0)) {
				CryptoEngine ce = new CryptoEngine();
				byte[] recData = ce.decrypt(Base64.decode(data[0]));
				bais = new ByteArrayInputStream(recData, 0, recData.length);
				dis = new DataInputStream(bais);
				trialRecord = LicenseRecord.readFrom(dis);
				ConnUtility cu = new ConnUtility();
				cu.closeInputStream(bais);
				cu.closeInputStream(dis);
			}
		} finally {
			ConnUtility cu = new ConnUtility();
			cu.closeInputStream(bais);
			cu.closeInputStream(dis);
		}
		return trialRecord;
	}

	// Returns 15 when there is no trial record, 1 when the trial is valid, -10 when it has expired.
	static int getTrialStatus() {
		if (trialRecord == null)
			trialRecord = loadTrialRO();			
		int status = 15;
		if ((trialRecord != null) && (trialRecord != null)) {
			long toDate = trialRecord.getExpiryDate();
			long lastAccessTime = Long.parseLong(trialRecord.getExtraData());
			int ts = trialRecord.flags;
			int currentTrialCounter = trialRecord.getPriority();
			long cd = new java.util.Date().getTime();
			// A stored last-access time not earlier than now, for example after the device clock
			// moved backwards, makes the trial count as expired.
			if (lastAccessTime < cd) {
				if (cd < toDate) {
					// A limit of 0 means unlimited uses; otherwise access stops once the counter
					// reaches the limit, so a limit of 5 allows counter values 0 to 4.
					if (ts != 0) {
						if (currentTrialCounter < ts)
							status = 1;
						else {
							status = -10;							
							trialRecord.setExpired(true);
						}
					} else
						status = 1;
				} else {
					status = -10;
					trialRecord.setExpired(true);
				}
			} else {
				status = -10;
				trialRecord.setExpired(true);
			}
		}
		return status;
	}

	/**
	 * Period type 1 multiplies the length by 3600 and type 2 by 60, giving seconds (length 2 with
	 * type 1 gives 7200); type 3 gives a day count and leaves trialPeriod at 0 so days are used.
	 * Any other type keeps the default of one day.
	 */
	static void activateTrialLicense(int trlLicIndex) {		
		LicenseTypeBasicInfo appLicInfo = LmController.getAppConfig().getLicenseTypeBasicInfo();
		LicenseType licType = LmController.getAppConfig().getLicenseType(trlLicIndex);
		int trialPeriod = 0;
		int dayCounter = 1;
		if (licType.getPeriodType() == 1) {
			trialPeriod = licType.getLicLength() * 60 * 60;
		} else if (licType.getPeriodType() == 2) {
			trialPeriod = licType.getLicLength() * 60;
		} else if (licType.getPeriodType() == 3) {
			dayCounter = licType.getLicLength();
		}
		// The save result is not checked; the midlet is notified with status 4 either way.
		saveTrialRecord(dayCounter,appLicInfo.getAttempts(), trialPeriod);		
		((LicenseManagerIntf) MicroUi.lmMidlet)._notifyStatus(4);
	}

	/**
	 * With no record and no revalidation requested, activates a trial for each local auto-client
	 * type with id 4 and grants access if one was found. A valid trial grants access after
	 * recording the use; an expired trial, or no record during revalidation, denies it.
	 */
	static boolean checkTrialAccess(boolean reValidationReq) {
		boolean status = false;
		if (LMTrialUtil.trialRecord == null)
			trialRecord = loadTrialRO();
		int trialStatus = getTrialStatus();
		if ((trialStatus == 15) && !reValidationReq) {			
			LmAppConfigIntf appConf = LmController.getAppConfig();
			if (appConf != null) {
				LicenseType[] licTypes = appConf.getLicenseTypes();
				for (int i = 0; i < licTypes.length; i++) {
					LicenseType lt = licTypes[i];
					if (lt.getId() == 4) {
						if(!lt.isServerBased() && lt.isAutoClient()){
							activateTrialLicense(i);
							status = true;
						}
					}
				}
			}
		} else if (trialStatus == 1) {			
			if (LMTrialUtil.trialRecord != null) {
				long lastAccessTime = Long.parseLong(trialRecord.getExtraData());
				long cd = new java.util.Date().getTime();
				if (lastAccessTime < cd) {
					// Only moves the last-access time forward, so the next getTrialStatus compares
					// against the latest use.
					trialRecord.setExtraData(String.valueOf(cd));
				}
				// The use counter only advances when a use limit is set.
				if (trialRecord.flags > 0) {
					trialRecord.setPriority(trialRecord.getPriority() + 1);
				}
			}
			if(trialRecord!=null){
				// The updated record is already in memory; storing it is left to a separate
				// thread.
				TrialSaveThread trialSaveThread = new TrialSaveThread();
				trialSaveThread.start();
			}
			status = true;
		} else
			status = false;
		
		return status;
	}

}
