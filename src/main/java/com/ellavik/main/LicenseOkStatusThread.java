package com.ellavik.main;

import com.ellavik.LicenseManagerIntf;
import com.ellavik.ui.MicroUi;

/**
 * Reports status 4 (licence or trial in force) to the midlet from a separate thread.
 */
final class LicenseOkStatusThread extends Thread {
	public final void run() {
		((LicenseManagerIntf) MicroUi.lmMidlet)._notifyStatus(4);
	}
}
