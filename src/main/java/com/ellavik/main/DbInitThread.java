package com.ellavik.main;

import com.ellavik.db.DBStore;

/**
 * Restores the SMS receiver state when asked to or when its store exists
 *
 */
final class DbInitThread extends Thread {
	
	private final boolean start;
	/**
	 * Constructor 
	 * 
	 * @param start if true the state is restored even when no store exists
	 */
	DbInitThread(boolean start) {
		this.start = start;
	}

	/* (non-Javadoc)
	 * @see java.lang.Thread#run()
	 */
	public final void run() {
		// The state is restored when start is true or when the store already exists.
		boolean dbExists = new DBStore(LicenseSmsReceiver.storeName).dbExists();
		LicenseSmsReceiver licenseSmsReceiver = LicenseSmsReceiver.getInstance(start);
		if (start || dbExists) {
			licenseSmsReceiver.restoreState();
		}
	}
}
