/*
 * Implements LmDataAccessIntf as a thin facade: nearly every method forwards directly to a static
 * of LmController, so it relies on LmController.init having set up the engine first. Values held
 * by the config reader (the stored-records flag, bma and identifier) come through
 * LmController.getConfigReader, and displayLicCodeRegUI opens the registration-code form directly.
 */
package com.ellavik.main;

import com.ellavik.conf.LmAppConfigIntf;
import com.ellavik.conf.LmOprInfoIntf;
import com.ellavik.conf.PriceCategory;
import com.ellavik.drm.LmDrmVerifierIntf;

public class LicenseManager implements LmDataAccessIntf {

    public LmAppConfigIntf getAppConfig() {
        return LmController.getAppConfig();
    }

    public String getAid() {
        return LmController.getAppId();
    }

    public String getDid() {
        return LmController.getDeveloperId();
    }

    public String getAppName() {
        return LmController.getAppName();
    }	

    public LmOprInfoIntf getOprInfo() {
        return LmController.getOprInfo();
    }

    public LmDrmVerifierIntf getDRMVerifier() {
        return LmController.getDrmVerifier();
    }

    /**
     * RoUpdReq is the engine's payment-required flag under another name.
     */
    public void setRoUpdReq(boolean status) {
        LmController.setRoUpdReq(status);
    }

    /**
     * AppCfgUpdReq maps to the engine's grace-active flag.
     */
    public void setAppCfgUpdReq(boolean status) {
        LmController.setAppCfgUpdReq(status);
    }

    public int getBuildVersion() {
        return LmController.getBuildVersion();
    }

    /**
     * ROCntSubscrp maps to the engine's trial-started flag.
     */
    public void setROCntSubscrp(boolean status) {
        LmController.setROCntSubscrp(status);
    }

    public boolean getROCntSubscrp() {
        return LmController.getROCntSubscrp();
    }

    public boolean getRoUpdReq() {
        return LmController.getRoUpdReq();
    }

    public boolean getAppUpdReq() {
        return LmController.getAppUpdReq();
    }

    public boolean configExists() {
        return (LmController.getConfigReader().hasStoredRecords);
    }

    public String getBMA() {
        return LmController.getConfigReader().bma;
    }

    public String getIdentifier() {
        // Calls renewId on the config reader on each call instead of reading a stored field.
        return LmController.getConfigReader().renewId();
    }

    public String getIMEI() {
        return LmController.getIMEI();
    }

    public String getIMSI() {
        return LmController.getIMSI();
    }

    public String getSMSC() {
        return LmController.getSMSC();
    }

    public void displayLicCodeRegUI() {
        (new RegCodePayment()).showRegForm();
    }

    public PriceCategory getPriceCategory(int contentId) {
        return LmController.getPriceCategory(contentId);
    }

    public String getRid() {
        // Reads the RID from the app config, so the engine's configuration must already be loaded.
        return LmController.getAppConfig().getRID();
    }

    public String getAppSpecificData(){
        return LmController.getAppSpecificData();
    }
}
