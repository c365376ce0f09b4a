/*
 * Creates an UpdateProtocol with fixed arguments and runs startUpdate in a separate thread.
 */
package com.ellavik.main.ui;

import com.ellavik.main.UpdateProtocol;

final class UpdateThread extends Thread
{
	public final void run()
	{
		UpdateProtocol up = new UpdateProtocol(209, 1, null);
		up.startUpdate();
	}	
}
