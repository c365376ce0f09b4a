package com.ellavik.main.ui;

import com.ellavik.LicenseManagerIntf;
import com.ellavik.ui.MicroUi;

/**
 * Runs _destroyApp on its own thread; lmMidlet must implement LicenseManagerIntf.
 */
final class ExitAppThread extends Thread
{
	public final void run()
	{
		((LicenseManagerIntf)MicroUi.lmMidlet)._destroyApp();
	}
}
