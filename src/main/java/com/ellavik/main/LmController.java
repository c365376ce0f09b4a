/*
 * Acts as the static entry point of the license library: init stores the developer id, app id and
 * name, starts MicroUi with the midlet and initializes the shared LicenseGuard engine, and the
 * public instance methods and package statics then forward to that engine. Several flags carry
 * different names at each layer, so payment-required, grace-active and trial-started back
 * RoUpdReq, AppCfgUpdReq and ROCntSubscrp. deleteAllLicenses clears the verifier's licenses, the
 * SMS receiver store with its port and progress, and the trial store.
 */
package com.ellavik.main;

import com.ellavik.LicenseInfo;
import com.ellavik.LmControllerIntf;
import com.ellavik.PurchaseItem;
import com.ellavik.conf.LmAppConfigIntf;
import com.ellavik.conf.PriceCategory;
import com.ellavik.db.DBStore;
import com.ellavik.drm.LmDrmVerifierIntf;
import com.ellavik.ui.MicroUi;

import javax.microedition.midlet.MIDlet;

final public class LmController implements LmControllerIntf {

    public static String VMAJOR = "2";
    public static String VMINOR = "1";
    public static int BUILD = 9;
    public static String FORCE_UPD = "0";
    private static LicenseGuard engine;
    private static String appId, developerId;
    private static String appName;
    private static LicenseManager licenseManager;

    /**
     * Must run before any other call: LMTrialUtil reads the ids set here when it first builds its
     * store name, and every engine call assumes engine is non-null.
     */
    public final void init(String aDeveloperId, String anAppId, String anAppName, MIDlet midlet) {
        MicroUi.init(midlet);
        developerId = aDeveloperId;
        appId = anAppId;
        appName = anAppName;
        engine = LicenseGuard.getInstance();
        engine.initialize();
    }

    /**
     * Delegates to LicenseGuard.isPastDate, so true means the given date is already past.
     */
    public static boolean validateAppConfig(String expDate) {
        return LicenseGuard.isPastDate(expDate);
    }

    public static void updateAppConfig(byte[] configData, boolean drmProtectedContent) {
        LicenseChecker.verifyConfig(configData, drmProtectedContent);
    }

    public static LicenseStore getConfigReader() {
        return engine.getSettings();
    }

    public static void uploadAppConfig() {
        engine.ensureSettingsLoaded();
    }

    public final boolean performAction(int action) {
        return engine.isFeatureAllowed(action);
    }

    static LmAppConfigIntf getAppConfig() {
        return engine.getConfig();
    }

    static String getAppId() {
        return appId;
    }

    static String getDeveloperId() {
        return developerId;
    }

    public static String getAppName() {
        return appName;
    }

    static OperatorInfo getOprInfo() {
        return engine.getOperatorInfo();
    }

    static LmDrmVerifierIntf getDrmVerifier() {
        return engine.getVerifier();
    }

    static void setRoUpdReq(boolean status) {
        engine.setPaymentRequired(status);
    }

    static void setAppCfgUpdReq(boolean status) {
        engine.setGraceActive(status);
    }

    static int getBuildVersion() {
        return BUILD;
    }

    public final LicenseInfo getLicenseInfo() {
        return engine.getLicenseInfo();
    }

    public final int checkLicense() {
        return engine.checkLicenseStatus();
    }

    static void setROCntSubscrp(boolean status) {
        engine.setTrialStarted(status);
    }

    static boolean getROCntSubscrp() {
        return engine.isTrialStarted();
    }

    static boolean getRoUpdReq() {
        return engine.isPaymentRequired();
    }

    static boolean getAppUpdReq() {
        return engine.isGraceActive();
    }

    /**
     * Returns the raw records of the "lminfo" store, unparsed.
     */
    public final String[] getEmialInfo() {
        DBStore dbStore = new DBStore("lminfo");
        String[] data = dbStore.getRecords();
        return data;
    }

    public final PurchaseItem[] getPurchaseItems() {
        return engine.getPurchaseItems();
    }

    public final void processPayment(int licTypeId) {
        engine.selectLicenseType(licTypeId);
    }

    public final void payServiceFee(int contentId, String appName) {
        engine.makePaymentFor(contentId, appName);
    }

    static String getIMEI() {
        return engine.getSettings().imei;
    }

    static String getIMSI() {
        return engine.getSettings().imsi;
    }

    static String getSMSC() {
        return engine.getSettings().smsc;
    }

    static PriceCategory getPriceCategory(int contentId) {
        return engine.getSettings().operatorInfo.getPriceCatgrObj(contentId);
    }

    /**
     * Lazily creates one LicenseManager and returns the same instance on later calls.
     */
    public static LicenseManager getLicenseManager() {
        if (licenseManager == null) {
            licenseManager = new LicenseManager();
        }
        return licenseManager;
    }

    public final void deleteAllLicenses() {
        engine.getVerifier().deleteAllLicenses();
        DBStore store = new DBStore(LicenseSmsReceiver.storeName);
        // Port 0 is passed on when the store exists but holds no record.
        int port = 0;
        if (store.dbExists()) {
            String[] records = store.getRecords();
            if (records != null && records.length > 0) {
                // The first record holds the SMS port as decimal text; non-numeric text throws
                // NumberFormatException.
                port = Integer.parseInt(records[0]);
            }
            SmsPortRegistrar.releasePort(port);
            store.removeDBStore();
            SmsProgressStore.clearProgress();
        }
        // The trial store is removed whether or not the SMS receiver store existed.
        new DBStore(LMTrialUtil.FILE_NAME).removeDBStore();
    }

    /**
     * App-specific data is kept as the engine's status text and read back by getAppSpecificData.
     */
    public final void setAppSpecificData(String data) {
        engine.setStatusText(data);
    }

    static String getAppSpecificData() {
        return engine.getStatusText();
    }
}
