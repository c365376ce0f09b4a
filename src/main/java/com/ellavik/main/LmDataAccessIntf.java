package com.ellavik.main;

import com.ellavik.conf.LmAppConfigIntf;
import com.ellavik.conf.LmOprInfoIntf;

/**
 * Read access to the application ids, device data and configuration held by the licence
 * manager. Implemented by LicenseManager.
 */
public interface LmDataAccessIntf {

    public boolean configExists();

    public void displayLicCodeRegUI();

    public String getAid();

    public LmAppConfigIntf getAppConfig();

    public String getAppName();

    public String getBMA();

    public String getDid();

    public String getIMEI();

    public String getIMSI();

    public LmOprInfoIntf getOprInfo();

    public String getSMSC();
}
