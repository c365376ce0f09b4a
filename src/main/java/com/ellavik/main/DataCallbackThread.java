package com.ellavik.main;

/**
 * 
 * Thread that hands the received data to the payment for handling.
 *
 */
final class DataCallbackThread extends Thread{
	
	private final byte[] payload;
	private final CreditCardPayment payment;
	
	DataCallbackThread(final CreditCardPayment payment, 
			final byte[] payload){
		this.payment = payment;
		this.payload = payload; 
	}
	
	/**
	 * Handles the response on this thread rather than on the one that received the data.
	 */
	public final void run(){
		payment.handleResponse(payload);
	}
	
}
