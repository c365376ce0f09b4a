/*
 * Declares the calls LmWrapper makes on the licence manager: LmWrapper calls init right after
 * constructing it, then forwards getLicenseInfo and performAction.
 */
package com.ellavik;

import javax.microedition.midlet.MIDlet;

/**
 * Public facade of the licence manager, implemented by com.ellavik.main.LmController.
 */
public interface LmControllerIntf {

    public void init(String developerId, String appId, String appName, MIDlet midlet);

    /**
     * LmWrapper passes action 1 and starts the MIDlet through _startApp only when this returns
     * true.
     */
    public boolean performAction(int action);

    public LicenseInfo getLicenseInfo();

    public int checkLicense();

    public String[] getEmialInfo();

    public PurchaseItem[] getPurchaseItems();

    public void processPayment(int licTypeId);

    public void payServiceFee(int contentId, String appName);

    public void deleteAllLicenses();

    public void setAppSpecificData(String data);
}
