package com.ellavik.main;

import com.ellavik.LicenseManagerIntf;
import com.ellavik.ui.MicroUi;

/* Class to destroy the midlet on a separate thread. */
final class DestroyAppThread extends Thread {
    /**
     * Calls _destroyApp on its own thread so the starting thread does not wait for it.
     */
    public final void run() {
        ((LicenseManagerIntf) MicroUi.lmMidlet)._destroyApp();
    }
}
