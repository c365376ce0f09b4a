package com.ellavik.main;

import com.ellavik.LicenseManagerIntf;
import com.ellavik.ui.MicroUi;

/**
 * LicenseStartThread: this thread is used for starting the licensemanager.
 *
 */
final class LicenseStartThread extends Thread {
	public final void run() {
		// Throws ClassCastException unless lmMidlet implements LicenseManagerIntf.
		LicenseManagerIntf mid = (LicenseManagerIntf) MicroUi.lmMidlet;
		mid._startApp();
	}
}
