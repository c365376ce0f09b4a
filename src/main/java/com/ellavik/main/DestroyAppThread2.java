package com.ellavik.main;

import com.ellavik.LicenseManagerIntf;
import com.ellavik.ui.MicroUi;

/**
 * This class is responsible for call midlet destroyApp method
 *
 */
final class DestroyAppThread2 extends Thread {
	/**
	 * Calls the midlet's _destroyApp on this thread, not on the caller's.
	 */
	public final void run() {
		((LicenseManagerIntf)MicroUi.lmMidlet)._destroyApp();
	}
}
