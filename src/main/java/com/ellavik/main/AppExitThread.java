package com.ellavik.main;

import com.ellavik.LicenseManagerIntf;
import com.ellavik.ui.MicroUi;

/**
 * Ends the app from a separate thread instead of the caller's.
 */
final class AppExitThread extends Thread {

	public final void run() {
		((LicenseManagerIntf) MicroUi.lmMidlet)._destroyApp();
	}

}
