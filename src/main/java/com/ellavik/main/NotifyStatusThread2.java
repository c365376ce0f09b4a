package com.ellavik.main;

import com.ellavik.LicenseManagerIntf;
import com.ellavik.ui.MicroUi;

/**
 * Reports status 4 to the midlet from a separate thread.
 */
final class NotifyStatusThread2 extends Thread {
	public final void run() {
		((LicenseManagerIntf) MicroUi.lmMidlet)._notifyStatus(4);
	}
}
