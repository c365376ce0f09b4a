package com.ellavik.main;

import com.ellavik.db.DBStore;

/**
 * Restores the SMS receiver state when asked to or when its store exists
 *
 */
final class DbInitThread extends Thread {
	
	private final boolean launchedBySms;
	/**
	 * Constructor 
	 * 
	 * @param launchedBySms if true the state is restored even when no store exists
	 */
	DbInitThread(boolean launchedBySms) {
		this.launchedBySms = launchedBySms;
	}

	/* (non-Javadoc)
	 * @see java.lang.Thread#run()
	 */
	public final void run() {
		// The state is restored when launchedBySms is true or when the store already exists.
		boolean dbExists = new DBStore(LicenseSmsReceiver.storeName).dbExists();
		LicenseSmsReceiver licenseSmsReceiver = LicenseSmsReceiver.getInstance(launchedBySms);
		if (launchedBySms || dbExists) {
			licenseSmsReceiver.restoreState();
		}
	}
}
