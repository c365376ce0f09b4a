/*
 * Process-wide license gatekeeper, held as a lazily created singleton. initialize must run first.
 * It creates the LicenseStore and the DRM manager, may clear SMS payment data that is a day or
 * more old, starts DbInitThread, and then sets paymentRequired, pendingLicenseType, graceActive
 * and trialStarted from the DRM status, the tamper record store and the stored config.
 * isFeatureAllowed, startPaymentFlow and promptUpdateOrPayment read these flags to allow access or
 * to start prompt, update, check or payment work. The static accessors expose the same private
 * state to other classes in the package. Before initialize runs, settings and drmManager are null.
 */
package com.ellavik.main;

import com.ellavik.LicenseInfo;
import com.ellavik.LicenseManagerIntf;
import com.ellavik.PurchaseItem;
import com.ellavik.adapter.DeviceAdapterFactory;
import com.ellavik.adapter.DeviceCapabilityIntf;
import com.ellavik.conf.LicenseType;
import com.ellavik.conf.LmAppConfigIntf;
import com.ellavik.db.DBStore;
import com.ellavik.drm.LmDrmManager;
import com.ellavik.drm.LmDrmVerifierIntf;
import com.ellavik.drm.LmROIntf;
import com.ellavik.drm.LmTempRO;
import com.ellavik.i18n.I18nSupport;
import com.ellavik.main.ui.AlertUtility;
import com.ellavik.ui.LmAlert;
import com.ellavik.ui.LmGauge;
import com.ellavik.ui.MicroUi;
import com.ellavik.util.StringTokenizer;

import java.util.Calendar;
import java.util.Date;
import java.util.Timer;

import javax.microedition.io.PushRegistry;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;

final class LicenseGuard {

	private LmDrmManager drmManager;
	/**
	 * paymentRequired and pendingLicenseType change together. setPaymentRequired(false) puts the
	 * type back to -1, which means no type is pending.
	 */
	private boolean paymentRequired = false;
	private int pendingLicenseType = -1;
	private boolean graceActive = false;
	private boolean trialStarted = false;
	private LicenseStore settings;
	private static LicenseGuard instance;
	/**
	 * Read on the timer thread by PaymentTimeoutTask. startPaymentFlow sets it to true before
	 * showing the pending-payment alert and to false once the alert returns, so a late timeout
	 * does nothing.
	 */
	boolean alertActive = true;
	private Timer alertTimer = null;
	private String statusText = "";

	private LicenseGuard() {
	}

	/**
	 * Creates the instance on the first call and returns that same instance on every later call.
	 */
	public static LicenseGuard getInstance() {
		if (instance == null) {
			instance = new LicenseGuard();
		}
		return instance;
	}

	/**
	 * Method to set the status text
	 */
	public final void setStatusText(String text) {
		statusText = text;
	}

	/**
	 * Method to get the status text
	 */
	public final String getStatusText() {
		return statusText;
	}

	/**
	 * Initialize license check and set required configuration
	 */
	public final void initialize() {
		// The push check runs first because its result decides whether the stale payment reset may
		// run.
		boolean isMidletLaunchedBySmsMessage = isPushRegistered();
		/** initialize internal DTOs **/
		settings = new LicenseStore();

		drmManager = new LmDrmManager();
		I18nSupport.initLocalizationSupport();
		// if application is launched by sms message the stale payment data
		// reset is skipped
		boolean isDataReset = false;
		if (!isMidletLaunchedBySmsMessage) {
			isDataReset = resetStalePaymentData();
		}
		// DbInitThread is skipped only when a stale reset happened. An SMS launch never resets, so
		// in that case the thread always starts, with true.
		if (!isDataReset) {
			new DbInitThread(isMidletLaunchedBySmsMessage).start();
		}
		// On an unsupported profile or configuration, no license check runs and every flag keeps
		// its default value.
		if (isSupportedDevice()) {
			// check for license
			int licenseStatus = drmManager.checkLicense();
			DBStore rdb = new DBStore("MIDPLMTampRec");
			// without a valid license, fall back to the tamper record or the installed rights object
			if (licenseStatus != 1) {
				if (rdb.dbExists()) {
					if (licenseStatus == 12) {
						grantLicense(Integer.parseInt(rdb.getRecords()[2]));
					} else {
						checkStoredLicense();
					}
				} else {
					LmROIntf lr;
					if ((lr = drmManager.getVerifier().getLicenseInfo()) != null) {
						if ((lr.getLicType() == 4 || lr.getLicType() == 0) && !rdb.dbExists()) {
							// License type 4 maps to 144 and license type 0 maps to 136.
							int licType = 136;
							if (lr.getLicType() == 4) {
								licType = 144;
							}
							long currentDate = new Date().getTime();
							long expDate = lr.getExpiryDate();
							long actDate = lr.getCreatedDate();
							if (lr.getSubsEDate() == 0) {
								// The window excludes the created date and includes the expiry
								// date. Example: created 1000, expiry 5000. Now 3000 or 5000
								// grants; now 1000 or 5001 falls back to the stored check.
								if (currentDate > actDate && currentDate <= expDate) {
									grantLicense(licType);
								} else {
									checkStoredLicense();
								}
							} else {
								checkStoredLicense();
							}
						} else {
							checkStoredLicense();
						}
					} else {
						checkStoredLicense();
					}
				}
			} else {
				LmROIntf lr;
				// Status is 1 here. A type-0 rights object with a subscription end date set marks
				// type 136 as pending payment and the trial as started when now is after that date
				// and not after expiry.
				if ((lr = drmManager.getVerifier().getLicenseInfo()) != null) {
					if (lr.getLicType() == 0) {
						long currentDate = new Date().getTime();
						long expDate = lr.getExpiryDate();
						long actDate = lr.getSubsEDate();
						if (actDate != 0) {
							if (currentDate > actDate && currentDate <= expDate) {
								paymentRequired = true;
								pendingLicenseType = 136;
								trialStarted = true;
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Resets the stored payment data when it is at least one day old
	 */
	private boolean resetStalePaymentData() {
		// The progress record takes priority, with the hex time at [3] and the port at [4].
		// Without it, the receiver store supplies the port at [0] and the hex time at [6]. The
		// reset needs both values non-zero and 86,400,000 ms elapsed: saved time t with now
		// t+86,400,000 resets, but t+86,399,999 does not. A non-numeric field throws
		// NumberFormatException, which neither this method nor initialize catches.
		boolean isDataReset = false;
		Object[] sdata = SmsProgressStore.readProgress();
		int port = 0;
		long savedTime = 0L;
		if (sdata != null && sdata.length > 0) {
			String hexTime = (String) sdata[3];
			port = Integer.parseInt((String) sdata[4]);
			savedTime = Long.parseLong(hexTime, 16);
		} else {
			String[] records;
			if ((records = new DBStore(LicenseSmsReceiver.storeName).getRecords()) != null && records.length > 0) {
				port = Integer.parseInt(records[0]);
				savedTime = Long.parseLong(records[6], 16);
			}
		}
		if (port != 0 && savedTime != 0L && System.currentTimeMillis() - savedTime >= 86400000L) {
			resetLicense(port);
			isDataReset = true;
		}
		return isDataReset;
	}

	// called when no valid license is installed on the device
	private void checkStoredLicense() {
		// When stored records exist and their expiry date has passed, only graceActive is set and
		// trial eligibility is never checked.
		if (settings.hasStoredRecords) {
			if (isPastDate(settings.expiryDate)) {
				graceActive = true;
			} else {
				checkTrialEligibility();
			}
		} else {
			checkTrialEligibility();
		}
	}

	/**
	 * The year and month come from the first two '-' separated tokens. The day is the third token
	 * cut at '+'. The month is 1-based in the string and is converted to Calendar's 0-based month.
	 * The deadline is built on the current calendar with these fields replaced, and the method
	 * returns true once now reaches it.
	 */
	public static boolean isPastDate(String expiryDate) {
		StringTokenizer expiryDateTokens;
		int year = Integer.parseInt((expiryDateTokens = new StringTokenizer(expiryDate, "-"))
				.nextToken());
		int month = Integer.parseInt(expiryDateTokens.nextToken());
		int day = Integer.parseInt(new StringTokenizer(expiryDateTokens.nextToken(), "+").nextToken());

		Calendar cal1 = Calendar.getInstance();
		Date today = new Date();
		cal1.setTime(today);

		Calendar cal2 = Calendar.getInstance();
		cal2.set(Calendar.YEAR, year);
		cal2.set(Calendar.MONTH, month - 1);
		cal2.set(Calendar.DAY_OF_MONTH, day);
		cal2.set(Calendar.HOUR, 0);
		cal2.set(Calendar.MINUTE, 0);
		cal2.set(Calendar.SECOND, 0);
		cal2.set(Calendar.MILLISECOND, 5);
		if (cal1.getTime().getTime() >= cal2.getTime().getTime()) {
			return true;
		}
		return false;
	}

	private void checkTrialEligibility() {
		// The config is verified again before it is read. Then payment is marked pending for type
		// 144 only when no rights object exists, a config is loaded, grace is not active and
		// getAOTA() returns 1.
		LicenseChecker.verifyConfig(null, false);
		if (drmManager.getVerifier().getLicenseInfo() == null && settings.config != null
				&& !graceActive) {
			if (settings.config.getLicenseTypeBasicInfo().getAOTA() == 1) {
				paymentRequired = true;
				pendingLicenseType = 144;

			}
		}
	}

	/** Verifies if required configuration exists **/
	public final void ensureSettingsLoaded() {
		// verifyConfig is called only while no config is loaded, so repeated calls add no work
		// once one is present.
		if (settings.config == null) {
			LicenseChecker.verifyConfig(null, false);
		}
	}

	/**
	 * On an unsupported device it starts DestroyAppNoticeThread and reports true, so every caller
	 * stops at once.
	 */
	private boolean rejectUnsupportedDevice() {
		if (!isSupportedDevice()) {
			new DestroyAppNoticeThread().start();
			return true;
		}
		return false;
	}

	/**
	 * The checks run in a fixed order. Status 1 with no pending payment allows feature 1 only.
	 * Status 15 allows features 1 and 2 when trial access passes. A started trial allows any
	 * feature and starts UpdateCheckThread. Otherwise LicenseCheckThread is started and false is
	 * returned, so the final decision comes later. Example: feature 2 with status 1 falls through
	 * to the trial and license check steps.
	 */
	public final boolean isFeatureAllowed(int featureId) {
		if (rejectUnsupportedDevice()) {
			return false;
		}
		int licenseStatus = drmManager.checkLicense();
		if (!paymentRequired && licenseStatus == 1
				&& featureId == 1) {
			return true;
		}
		if (licenseStatus == 15
				&& (featureId == 1 || featureId == 2)) {
			if (LMTrialUtil.checkTrialAccess(graceActive)) {
				return true;
			}
		}
		if (trialStarted) {
			new UpdateCheckThread(this).start();
			return true;
		}
		new LicenseCheckThread(this, featureId).start();
		return false;
	}

	/** This is entry point for handling payment confirmation algorithm **/
	public final void startPaymentFlow(boolean smsLink) {
		try {
			int smsSent = 0;
			int smsTotal = 0;
			LicenseType currentLicense = null;
			String requestId = null;
			int port = 0;
			Object[] sdata;
			// Progress record layout: sent count at [0], total at [1], a LicenseType at [2], the
			// request id at [3] and the port at [4].
			if ((sdata = SmsProgressStore.readProgress()) != null && sdata.length > 0) {
				smsSent = Integer.parseInt((String) sdata[0]);
				smsTotal = Integer.parseInt((String) sdata[1]);
				currentLicense = (LicenseType) sdata[2];
				requestId = (String) sdata[3];
				port = Integer.parseInt((String) sdata[4]);
			}

			PaymentManager paymentManager = new PaymentManager();
			// A run that sent some but not all of its SMS messages is resumed, and nothing else
			// happens. Example: 2 sent of 3 resumes; 3 of 3 moves on to the receiver store.
			if (smsSent != 0 && smsSent < smsTotal) {
				PaymentManager.resumeSmsPayment(smsSent, currentLicense, requestId, port);
				return;
			}
			DBStore rdb = new DBStore(LicenseSmsReceiver.storeName);
			String[] records = null;
			if ((records = rdb.getRecords()) != null && records.length > 0) {
				int pendingCount = Integer.parseInt(records[1]);
				Integer.parseInt(records[2]);
				// showAlert comes from [8] when [4] is not "false", and from [7] otherwise. In
				// both cases it is true when the value is 3.
				boolean showAlert = false;
				if (!records[4].equals("false")) {
					if (Integer.parseInt(records[8]) == 3) {
						showAlert = true;
					}
				} else {
					if (Integer.parseInt(records[7]) == 3) {
						showAlert = true;
					}
				}
				// This branch needs a pending count above zero and [3] equal to "false". If [4] is
				// not "false", a blocking alert is shown. If it is "false" and showAlert is off,
				// the prompt thread starts. Every other case falls through to processPayment.
				if (pendingCount > 0 && records[3].equals("false")) {
					if (!records[4].equals("false")) {
						int entryId = Integer.parseInt(records[6]);
						String message = I18nSupport.getMessage("411");
						alertActive = true;
						MicroUi.saveCurrDispl();
						LmGauge gauge = new LmGauge(null, false, 10, 1);
						Command command = new Command(I18nSupport.getMessage("102"),
								Command.CANCEL, 0);
						LmAlert alert = new LmAlert(null, message, null, AlertType.CONFIRMATION);
						alert.setTimeout(Alert.FOREVER);
						alert.addCommand(command);
						alert.setIndicator(gauge);
						gauge.startGauge();
						// The timer is scheduled before the blocking showAndReadCommand call. If
						// 20,000 ms pass while alertActive is still true, PaymentTimeoutTask shows
						// the timeout message for entry id [6].
						alertTimer = new Timer();
						PaymentTimeoutTask timeoutTask = new PaymentTimeoutTask(this, entryId);
						alertTimer.schedule(timeoutTask, 20000L);
						MicroUi.showAndReadCommand(alert);
						alertActive = false;
						alertTimer.cancel();
						((LicenseManagerIntf) MicroUi.lmMidlet)._notifyStatus(5);
						return;
					} else {
						if (!showAlert) {
							new PaymentPromptThread(this, port).start();
							return;
						}
					}
				}
				paymentManager.processPayment();
				return;
			}
			// With no receiver records, an SMS link goes straight to payment. Otherwise status 2
			// is reported.
			if (smsLink) {
				paymentManager.processPayment();
				return;
			}
			((LicenseManagerIntf) MicroUi.lmMidlet)._notifyStatus(2);
		} catch (Exception e) {
			return;
		}
	}

	public final LmAppConfigIntf getConfig() {
		return settings.config;
	}

	public final OperatorInfo getOperatorInfo() {
		return settings.operatorInfo;
	}

	public final LmDrmVerifierIntf getVerifier() {
		return drmManager.getVerifier();
	}

	public final void setPaymentRequired(boolean value) {
		this.paymentRequired = value;
		if (!this.paymentRequired) {
			pendingLicenseType = -1;
		}
	}

	public final void setGraceActive(boolean value) {
		this.graceActive = value;
	}

	private static boolean isPushRegistered() {
		boolean result = false;
		// listConnections(true) lists only push connections with input waiting. So the result is
		// true only when an incoming message is pending on the stored port, or on 50000 if that
		// port cannot be read.
		String[] recipients = PushRegistry.listConnections(true);
		int port = 50000;
		DBStore rdb = new DBStore(LicenseSmsReceiver.storeName);
		if (rdb.dbExists()) {
			try {
				port = Integer.parseInt(rdb.getRecords()[0]);
			} catch (Exception ex) {
			}
		}
		if (recipients != null && recipients.length > 0) {
			String tempPort = "";
			for (int index = 0; index < recipients.length; index++) {
				String recipient = recipients[index];
				int pIndex;
				if ((pIndex = recipient.lastIndexOf(':')) >= 0) {
					tempPort = recipient.substring(pIndex + 1);
				}
				if (tempPort.equals(String.valueOf(port))) {
					result = true;
				}
			}
		}
		return result;
	}

	/**
	 * this method is used to reset the license
	 */

	public final void resetLicense(int port) {
		SmsPortRegistrar.releasePort(port);
		SmsProgressStore.clearProgress();
		DBStore db = new DBStore(LicenseSmsReceiver.storeName);
		db.removeDBStore();
		drmManager.removeTempRO();
	}

	public final LicenseStore getSettings() {
		return settings;
	}

	/**
	 * Exact matches, ignoring case, against MIDP-1.0 and CLDC-1.0 mark the device unsupported. A
	 * null profile or configuration counts as supported.
	 */
	private static boolean isSupportedDevice() {
		DeviceCapabilityIntf capabilityAdapter = DeviceAdapterFactory
				.getDeviceCapabilityDetector();
		String mProfile = capabilityAdapter.getProfile();
		String mConfig = capabilityAdapter.getConfig();
		boolean supported = true;
		if (mProfile != null) {
			if (mProfile.toUpperCase().equals("MIDP-1.0")) {
				supported = false;
			}
		}
		if (mConfig != null) {
			if (mConfig.toUpperCase().equals("CLDC-1.0")) {
				supported = false;
			}
		}
		return supported;
	}

	/**
	 * The given type is set only when stored records exist. Otherwise trial eligibility decides,
	 * and it can set only type 144.
	 */
	private void grantLicense(int lt) {
		if (settings.hasStoredRecords) {
			paymentRequired = true;
			this.pendingLicenseType = lt;
		} else {
			checkTrialEligibility();
		}
	}

	/**
	 * Method to get license info either temp/trial license
	 */
	public final LicenseInfo getLicenseInfo() {
		// The result is never null. A missing verifier or rights object gives an LmTempRO built
		// from the stored rid. Type 15 swaps in the trial rights object, or another LmTempRO if
		// none loads.
		LicenseInfo info;
		LmDrmVerifierIntf lmDrmVerifier;
		if ((lmDrmVerifier = drmManager.getVerifier()) != null) {
			info = lmDrmVerifier.getLicenseInfo();
		} else {
			info = null;
		}
		if (info == null) {
			info = new LmTempRO(settings.rid);
		}
		if (info.getLicenseType() == 15) {
			if ((info = LMTrialUtil.loadTrialRO()) == null) {
				info = new LmTempRO(settings.rid);
			}
		}
		return info;
	}

	/**
	 * Method to set status of trial
	 */
	public final void setTrialStarted(boolean status) {
		this.trialStarted = status;
	}

	/**
	 * Method to get status of trial
	 */
	public final boolean isTrialStarted() {
		return trialStarted;
	}

	/**
	 * Method to get status of payment
	 */
	public final boolean isPaymentRequired() {
		return paymentRequired;
	}

	/**
	 * Method to get status of grace
	 */
	public final boolean isGraceActive() {
		return graceActive;
	}

	/**
	 * Method to get purchase items from config
	 */

	public final PurchaseItem[] getPurchaseItems() {

		if (settings.config != null) {
			return settings.config.getPurchaseItems();
		}
		return null;

	}

	/**
	 * Method to store the currently selected license type
	 */

	public final void selectLicenseType(int lt) {

		// Requires a loaded config. Only indexes below the number of configured license types are
		// forwarded.
		if (lt < settings.config.getLicenseTypes().length) {
			PaymentManager.selectLicType(lt);
		}

	}

	/**
	 * Entry point for payment requests
	 */

	public final void makePaymentFor(int contentId, String appName) {
		if (rejectUnsupportedDevice()) {
			return;
		}

		// Loads the config first if it is missing, so the payment manager can rely on it.
		ensureSettingsLoaded();
		new PaymentManager().makePayment(contentId, appName);
	}

	public final int checkLicenseStatus() {
		return drmManager.checkLicense();
	}

	/**
	 * Package-level static accessors that let other classes in the package read private state of a
	 * given guard.
	 */
	static int pendingLicenseTypeOf(LicenseGuard guard) {
		return guard.pendingLicenseType;
	}

	static boolean trialStartedOf(LicenseGuard guard) {
		return guard.trialStarted;
	}

	static void promptUpdateOrPayment(LicenseGuard guard) {
		// A yes/no prompt appears only when grace is active and no payment is pending. An answer
		// labelled with message 119 starts an update with code 132, using the stored update URL
		// when recordCount is above zero. Any other answer shows an OK alert and starts
		// DestroyAppThread.
		if (!guard.paymentRequired && guard.graceActive) {
			Command result = null;
			MicroUi.saveCurrDispl();
			result = AlertUtility.displayAlertWithYesNo(
					I18nSupport.getMessage("127"),
					I18nSupport.getMessage("126"));
			if (result.getLabel().equals(I18nSupport.getMessage("119"))) {
				LmAlert alert = null;
				alert = new LmAlert(I18nSupport.getMessage("127"),
						I18nSupport.getMessage("128"), null, AlertType.CONFIRMATION);
				alert.setTimeout(9000);
				MicroUi.setPreviousDisplay();
				MicroUi.show(alert);
				MicroUi.setPreviousDisplay();
				LicenseStore configReader = LmController.getConfigReader();
				UpdateProtocol ua = null;
				if (configReader.recordCount > 0) {
					ua = new UpdateProtocol(132, configReader.updateUrl, configReader.rid, 0,
							configReader.countryCode);
				} else {
					ua = new UpdateProtocol(132, 0, null);
				}
				ua.startUpdate();
			} else {
				MicroUi.setPreviousDisplay();
				MicroUi.showAndReadCommand(AlertUtility.displayAlertWithOk(
						I18nSupport.getMessage("127"),
						I18nSupport.getMessage("138")));
				new DestroyAppThread().start();
			}
		}

		// This is a separate check after the grace prompt. A pending payment runs the update check
		// with the pending type and the trial flag.
		if (guard.paymentRequired) {
			UpdateChecker.checkForUpdate(guard.pendingLicenseType, guard.trialStarted);
		}

	}

	static LmDrmManager getDrmManager(LicenseGuard guard) {
		return guard.drmManager;
	}

	static LicenseStore getSettingsFrom(LicenseGuard guard) {
		return guard.settings;
	}

}
