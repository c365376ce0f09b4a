/*
 * Calls the given receiver's restoreState on a separate thread once started.
 */
package com.ellavik.main;

final class ReceiverRestoreThread extends Thread {
	
	private final LicenseSmsReceiver receiver;

	ReceiverRestoreThread(LicenseSmsReceiver receiver) {
		this.receiver = receiver;
	}

	public final void run() {
		receiver.restoreState();
	}
	
}
