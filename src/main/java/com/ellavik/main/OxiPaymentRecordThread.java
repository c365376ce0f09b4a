package com.ellavik.main;

import com.ellavik.db.DBStore;

/**
 * A thread which processes the payment result and saves the record.
 * This is for OxiSmsPayment. 
 */
final class OxiPaymentRecordThread extends Thread {

	private final int requestId;
	private final String number;
	private final String status;
	private final OxiSmsPayment smsPayment;

	OxiPaymentRecordThread(OxiSmsPayment smsPayment, SmsProgressStore paymentHandler, int requestId, String number, String status) {
		this.smsPayment = smsPayment;
		this.requestId = requestId;
		this.number = number;
		this.status = status;
	}

	/**
	 * Runs off the caller's thread. saveProgress runs before the store is touched, so an
	 * exception there means no record is saved. The column order must match whatever reads this
	 * store, and the sequence fills two columns.
	 */
	public final void run() {
		SmsProgressStore.saveProgress(requestId, OxiSmsPayment.getSequence(smsPayment), smsPayment.licenseType, number, smsPayment.resultCode);
		
		DBStore store=new DBStore(LicenseSmsReceiver.storeName);
		store.removeDBStore();
		store.addRecord(new String[]{
				String.valueOf(smsPayment.resultCode),
				String.valueOf(OxiSmsPayment.getSequence(smsPayment)),
				String.valueOf(OxiSmsPayment.getSequence(smsPayment)),
				String.valueOf(false),
				String.valueOf(true),
				status,
				String.valueOf(smsPayment.payMode.getId()),
				number,
				String.valueOf(smsPayment.licenseType.getId())
				}, true);
	}
}
