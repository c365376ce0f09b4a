package com.ellavik.main;

import com.ellavik.LicenseManagerIntf;
import com.ellavik.ui.MicroUi;

/**
 * This class is responsible for calling midlet's startApp method
 *
 */
final class StartAppThread3 extends Thread {

	/* (non-Javadoc)
	 * @see java.lang.Thread#run()
	 */
	public final void run() {
		((LicenseManagerIntf)MicroUi.lmMidlet)._startApp();
	}
}
