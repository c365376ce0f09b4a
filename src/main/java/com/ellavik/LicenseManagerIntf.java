package com.ellavik;

/**
 * Callbacks from the licence manager to the host MIDlet, which implements this interface.
 */
public interface LicenseManagerIntf {

    /** Starts (or returns to) the application. */
    public void _startApp();

    /** Exits the application. */
    public void _destroyApp();

    /** Reports a licence or payment status code to the application. */
    public void _notifyStatus(int statusCode);
}
