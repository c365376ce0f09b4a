package com.ellavik.main;

import com.ellavik.db.DBStore;

/**
 * A thread which processes the payment result and saves the record.
 * This is for OxiSmsPayment. 
 */
final class OxiPaymentRecordThread extends Thread {

	private final int smsSent;
	private final String requestId;
	private final String formattedAmount;
	private final OxiSmsPayment smsPayment;

	OxiPaymentRecordThread(OxiSmsPayment smsPayment, int smsSent, String requestId, String formattedAmount) {
		this.smsPayment = smsPayment;
		this.smsSent = smsSent;
		this.requestId = requestId;
		this.formattedAmount = formattedAmount;
	}

	/**
	 * Runs off the caller's thread. saveProgress runs before the store is touched, so an
	 * exception there means no record is saved. The column order must match whatever reads this
	 * store, and the sequence fills two columns.
	 */
	public final void run() {
		SmsProgressStore.saveProgress(smsSent, OxiSmsPayment.getSequence(smsPayment), smsPayment.licenseType, requestId, smsPayment.smsPort);
		
		DBStore store=new DBStore(LicenseSmsReceiver.storeName);
		store.removeDBStore();
		store.addRecord(new String[]{
				String.valueOf(smsPayment.smsPort),
				String.valueOf(OxiSmsPayment.getSequence(smsPayment)),
				String.valueOf(OxiSmsPayment.getSequence(smsPayment)),
				String.valueOf(false),
				String.valueOf(true),
				formattedAmount,
				String.valueOf(smsPayment.payMode.getId()),
				requestId,
				String.valueOf(smsPayment.licenseType.getId())
				}, true);
	}
}
