package com.ellavik.main;

/**
 * Restores the receiver's saved state off the caller's thread.
 */
final class BootThread extends Thread {
	
	private final LicenseSmsReceiver context;

	BootThread(LicenseSmsReceiver rec) {
		this.context = rec;
	}

	public final void run() {
		context.restoreState();
	}
	
}
