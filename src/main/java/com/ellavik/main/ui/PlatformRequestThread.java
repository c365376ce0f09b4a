/*
 * Passes the stored URL to the MIDlet's platformRequest on a new thread; a
 * ConnectionNotFoundException is ignored.
 */
package com.ellavik.main.ui;

import com.ellavik.ui.MicroUi;

import javax.microedition.io.ConnectionNotFoundException;

final class PlatformRequestThread extends Thread
{
	private final String url;
	
	PlatformRequestThread(String u)
	{
		url = u;
	}
	
	public final void run()
	{
		try
		{
			MicroUi.lmMidlet.platformRequest(url);
		}
		catch(ConnectionNotFoundException ce){}
	}
}
