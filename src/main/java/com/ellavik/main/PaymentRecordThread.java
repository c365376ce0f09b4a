/*
 * Persists an SMS payment after its first message so that a later run can resume it. It writes the
 * payment's own state, the progress store and a new record in the licence receiver's store.
 */
package com.ellavik.main;

import com.ellavik.db.DBStore;

/**
 * Saves the first payment SMS's progress on its own thread.
 */
final class PaymentRecordThread extends Thread {
	private final SmsPayment payment;
	private final int smsSent;

	PaymentRecordThread(SmsPayment payment, int smsSent) {
		this.payment = payment;
		this.smsSent = smsSent;
	}

	public final void run() {
		this.payment.saveState(1);
		SmsProgressStore.saveProgress(this.smsSent, this.payment.smsCount, this.payment.licenseType,
				this.payment.requestId, this.payment.smsPort);
		final DBStore dbStore = new DBStore(LicenseSmsReceiver.storeName);
		dbStore.removeDBStore();
		// Record layout: port, SMS count twice, two false flags, pay mode id, request id and
		// licence type id. The first four fields match the arguments processPay passes to the
		// receiver's startWith.
		final String[] array = new String[8];
		array[0] = String.valueOf(this.payment.smsPort);
		array[1] = String.valueOf(this.payment.smsCount);
		array[2] = String.valueOf(this.payment.smsCount);
		array[3] = String.valueOf(false);
		array[4] = String.valueOf(false);
		array[5] = String.valueOf(this.payment.payMode.getId());
		array[6] = this.payment.requestId;
		array[7] = String.valueOf(this.payment.licenseType.getId());
		dbStore.addRecord(array, true);
	}
}
