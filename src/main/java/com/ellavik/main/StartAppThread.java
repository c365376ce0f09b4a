/*
 * Calls the midlet's _startApp through LicenseManagerIntf on a separate thread.
 */
package com.ellavik.main;

import com.ellavik.LicenseManagerIntf;
import com.ellavik.ui.MicroUi;

final class StartAppThread extends Thread {
	public final void run() {
		((LicenseManagerIntf) MicroUi.lmMidlet)._startApp();
	}

}
