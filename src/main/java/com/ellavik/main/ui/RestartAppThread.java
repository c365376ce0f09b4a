package com.ellavik.main.ui;

import com.ellavik.LicenseManagerIntf;
import com.ellavik.ui.MicroUi;

/**
 * Runs _startApp on its own thread; lmMidlet must implement LicenseManagerIntf.
 */
final class RestartAppThread extends Thread
{
	public final void run()
	{
		((LicenseManagerIntf)MicroUi.lmMidlet)._startApp();
	}
}
