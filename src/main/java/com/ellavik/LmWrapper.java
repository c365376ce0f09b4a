package com.ellavik;

import com.ellavik.main.LmController;

import javax.microedition.midlet.MIDlet;

/**
 * Entry point for the MIDlet: creates and initialises the licence manager and forwards the calls
 * the MIDlet needs.
 */
public class LmWrapper {

    LmControllerIntf licenseManager;

    private MIDlet midlet;

    public LmWrapper(String developerId, String appId, String name, MIDlet midlet) {
        this.midlet = midlet;
        licenseManager = new LmController();
        licenseManager.init(developerId, appId, name, midlet);
    }

    public LicenseInfo getLicenseInfo() {
        return licenseManager.getLicenseInfo();
    }

    /**
     * Checks the licence; without one this leads to the update prompt or the licence options.
     * When the application is already licensed or in trial it is started.
     */
    public void startLicenseManager() {
        if (licenseManager.performAction(1)) {
            ((LicenseManagerIntf) midlet)._startApp();
        }
    }

    /**
     * Pays for one content item on its own thread.
     */
    public void payServiceFee(int contentId, String appName) {
        new PaymentThread(this, contentId, appName).start();
    }
}
