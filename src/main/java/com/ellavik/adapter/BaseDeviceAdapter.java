/*
 * Reads device and network identifiers from Java ME system properties and caches each value in a
 * field after the first lookup; a lookup that yields null is retried on the next call. Bluetooth
 * address and IMEI fall back to the license manager's stored config. MCC and MNC slice the IMSI,
 * device info chains IMEI, Bluetooth address and a license-manager identifier, and operator info
 * chains IMSI and SMSC. Vendor subclasses override getters, and because these derived getters call
 * them virtually, the overrides feed their results too.
 */
package com.ellavik.adapter;

import com.ellavik.conf.LanguageCodes;
import com.ellavik.main.LmController;
import com.ellavik.main.LmDataAccessIntf;

import javax.bluetooth.LocalDevice;

class BaseDeviceAdapter implements DeviceCapabilityIntf{
    private String bluetoothAddress;
    private String locale;
    private String smsc;
    private String platform;
    private String memoryCardPath;
    private String profile;
    private String config;
    protected String imei;
    protected String imsi;
    protected String localAreaCode;
    protected String mcc;
    protected String mnc;
    private String deviceInfo;

    public String getBMA() {
        // Queries the radio only when the Bluetooth API version property exists, is not 1.0 and
        // the radio is powered on; any exception leaves the address null so the config fallback
        // runs.
        if (bluetoothAddress == null) {
        	try {
        		String version = System.getProperty("bluetooth.api.version");
        		if (version != null && !"1.0".equals(version)) {
        			if (LocalDevice.isPowerOn()) {
        				LocalDevice localDevice = LocalDevice.getLocalDevice();
        				bluetoothAddress = localDevice.getBluetoothAddress().toLowerCase();
        			}
        		}
        	} catch (Exception ignored) {
        		bluetoothAddress = null;
        	}
            if (bluetoothAddress == null) {
                //query the lic file
                LmDataAccessIntf dataAccess = LmController.getLicenseManager();
                if(dataAccess.configExists())
                    bluetoothAddress=dataAccess.getBMA();
                // The config may hold the literal string null, which counts as no address.
                if(bluetoothAddress!=null && bluetoothAddress.equals("null"))
                	bluetoothAddress=null;
            }
        }
        return bluetoothAddress;
    }

    public String getLocale() {
        if (locale == null) {
            locale = System.getProperty("microedition.locale");
            if(locale==null)
                locale="en-US";
        }
        return locale;
    }

    public String getSMSC() {
        if (smsc == null) {
            try {
                smsc = System.getProperty("wireless.messaging.sms.smsc");
            } catch (Throwable ignored) {
                smsc = null;
            }
            // Blank values become null; a leading + or 00 is stripped, so +12345 and 0012345 both
            // become 12345.
            if (smsc != null && smsc.trim().length() > 0) {
                if (smsc.startsWith("+"))
                    smsc = smsc.substring(1);
                else if (smsc.startsWith("00"))
                    smsc = smsc.substring(2);
            } else {
                smsc = null;
            }

        }
        return smsc;
    }

    public String getPlatform() {
        if (platform == null) {
            platform = System.getProperty("microedition.platform");
            // A platform string starting with j2me, in any case, is replaced by device.model,
            // which may itself be null.
            if (platform == null || platform.toLowerCase().startsWith("j2me"))
                platform = System.getProperty("device.model");
        }
        return platform;
    }

    public boolean hasWMA() {
        // Reports messaging support only when an SMSC is known and the messaging Message class can
        // be loaded.
        if (getSMSC() != null) {
            try {
                Class.forName("javax.wireless.messaging.Message");
                return true;
            } catch (Exception ignored) {
            }
        }
        return false;
    }

    public String getIMEI() {
        if (imei == null) {
            imei = System.getProperty("profiles.imei");
            if (imei == null)
                imei = System.getProperty("device.imei");
            if (imei == null)
                imei = System.getProperty("phone.imei");
            if (imei == null)
                imei = System.getProperty("imei");
            if(imei==null)
            {
                LmDataAccessIntf dataAccess = LmController.getLicenseManager();
                if(dataAccess.configExists())
                    imei=dataAccess.getIMEI();
                if (imei!=null && imei.equals("null"))
                	imei = null;
            }
        }
        return imei;
    }

    public String getIMSI() {
        if (imsi == null) {
            imsi = System.getProperty("phone.imsi");
            if (imsi == null)
                imsi = System.getProperty("imsi");
        }
        // Runs outside the cache check, so a cached string null is cleared on every call.
        if(imsi!=null && imsi.equals("null"))
        	imsi=null;
        return imsi;
    }

    public String getLocalAreaCode() {
        if (localAreaCode == null) {
            localAreaCode = System.getProperty("lac");
            if (localAreaCode == null)
                localAreaCode = System.getProperty("LocAreaCode");
        }
        return localAreaCode;
    }

    public String getMCC() {
        if (mcc == null) {
            mcc = System.getProperty("mcc");
            if (mcc == null)
                mcc = getIMSI() != null ? getIMSI().substring(0,3):null;
        }
        return mcc;
    }

    public String getMNC() {
        if (mnc == null) {
            mnc = System.getProperty("phone.mnc");
            if (mnc == null)
                mnc = System.getProperty("mnc");
            if (mnc == null)
                mnc = getIMSI() != null ? getIMSI().substring(3,5) : null;

        }

        return mnc;
    }

    public String getDeviceInfo() {
        if (deviceInfo == null) {
            deviceInfo = getIMEI();
            // An empty IMEI counts as missing; the Bluetooth fallback is prefixed BTM, so address
            // 0a1b2c becomes BTM0a1b2c.
            if (deviceInfo == null || deviceInfo.length() == 0) {
                String bma = getBMA();
                if (bma != null)
                    deviceInfo = "BTM" + bma;
                else
                    deviceInfo = LmController.getLicenseManager().getIdentifier();
            }
        }
        return deviceInfo;
    }

    public String getOprInfo() {
        String oprInfo = getIMSI();
        // Without an IMSI, the SMSC is returned prefixed with S, and an empty string is returned
        // when neither is known.
        if (oprInfo == null) {
            String smsC = getSMSC();
            if (smsC == null)
                return "";
            return "S" + smsC;
        }
        return oprInfo;
    }

    public String getMemoryCardPath() {
        if (memoryCardPath == null) {
            memoryCardPath = System.getProperty("fileconn.dir.memorycard");
        }
        return memoryCardPath;
    }

    public String getLanguage() {
        String lang;
        // Called for its effect of filling locale, which is then never null because getLocale
        // defaults to en-US; en-US gives en, and a locale without a dash is returned whole.
        getLocale();
        if (locale.indexOf("-") != -1) {
            lang = locale.substring(0, locale.indexOf("-"));
        }
        else {
            lang = locale;
        }
        return lang;
    }

    public String getCountry() {
        String ctry = null;
        String loc;
        if (locale == null)
            loc = getLocale();
        else
            loc = locale;
        // Returns the part after the first dash, or null when there is no dash or nothing follows
        // it: en-US gives US, en and en- give null.
        if (loc.indexOf("-") != -1) {
            if(loc.substring(loc.indexOf("-") + 1).equalsIgnoreCase(""))
                ctry=null;
            else
                ctry = loc.substring(loc.indexOf("-") + 1);
        }
        return ctry;
    }

    public String getPlatformId() {
        return "32";
    }

    public String getParamString() {
        return "";
    }

    public String getDefaultCountry(){
        return "US";
    }
    public String getDefaultLang(){
        return "en";
    }

    public String getLangId(){
        // Uses the first two locale characters as the key for LanguageCodes, so the locale needs
        // at least two characters.
        String langString = getLocale().substring(0,2);
        return LanguageCodes.getLanguageId(langString);
    }

    public String getProfile() {
        if (profile == null)
            profile = System.getProperty("microedition.profiles");
        return profile;
    }

    public String getConfig() {
        if (config == null)
            config = System.getProperty("microedition.configuration");
        return config;
    }

    /**
     * Keeps only the characters 0-9, A-F and a-f, then the last 15 of them: ab:12-34 becomes
     * ab1234, and 17 kept characters lose their first two. Subclasses apply it to both IMEI and
     * IMSI.
     */
    static String sanitizeImei(String str)
    {
        StringBuffer result = new StringBuffer();
        for (int i=0; i<str.length(); i++)
        {
            char currch = str.charAt(i);
            if ((currch > '/' && currch < ':') || (currch > '@' && currch < 'G') || (currch > '`' && currch < 'g'))
                result.append((char)currch);
        }
        String imeiStr = result.toString();
        if (imeiStr.length() > 15) {
            imeiStr = imeiStr.substring(imeiStr.length()-15, imeiStr.length());
        }
        return imeiStr;
    }

    public void parseImei()
    {
        // Values starting with R, the prefix the MIDlet's generateId puts on random ids, are left
        // as is; sanitising would drop the R because it is not a hex digit.
        if (imei != null && !imei.startsWith("R"))
        {
            imei = sanitizeImei(imei);
        }
    }

    /**
     * Default for the flush flag; two vendor subclasses override it to return true.
     */
    public boolean isFlushReq() {
        return false;
    }
}
