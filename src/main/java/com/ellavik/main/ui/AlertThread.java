/*
 * Shows an alert with an OK command, built from the stored title and message, on its own thread.
 */
package com.ellavik.main.ui;

import com.ellavik.ui.MicroUi;

final class AlertThread extends Thread
{
	private final String title;
	private final String message;
	
	AlertThread(String t, String msg)
	{
		title = t;
		message = msg;
	}
	
	public final void run()
	{
		MicroUi.showAndReadCommand(AlertUtility.displayAlertWithOk(title, message));
	}
}
