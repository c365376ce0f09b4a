package com.ellavik.adapter;

/**
 * What the licence manager reads from the handset: ids, operator, locale and platform data.
 * Implemented by BaseDeviceAdapter and its vendor subclasses.
 */
public interface DeviceCapabilityIntf {

    public String getBMA();

    public String getConfig();

    public String getDefaultCountry();

    public String getDeviceInfo();

    public String getIMEI();

    public String getIMSI();

    public String getLangId();

    public String getLanguage();

    public String getMCC();

    public String getMemoryCardPath();

    public String getOprInfo();

    public String getParamString();

    public String getPlatform();

    public String getPlatformId();

    public String getProfile();

    public String getSMSC();

    public boolean hasWMA();

    public boolean isFlushReq();
}
