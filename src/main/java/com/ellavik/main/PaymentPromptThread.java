/*
 * Builds the payment prompt form, attaches a PaymentPromptListener and makes the form current on
 * the MIDlet display, then ends. The user's choice arrives later through the listener. The guard
 * and SMS port given by startPaymentFlow stay readable through the static accessors.
 */
package com.ellavik.main;

import com.ellavik.i18n.I18nSupport;
import com.ellavik.ui.LmForm;
import com.ellavik.ui.MicroUi;

final class PaymentPromptThread extends Thread {

	private final LicenseGuard owner;
	private final int smsPort;

	PaymentPromptThread(LicenseGuard guard, int port) {
		owner = guard;
		smsPort = port;
	}

	public final void run() {
		PaymentPromptListener listener;
		LmForm promptForm = new LmForm(I18nSupport.getMessage("122"));
		promptForm.append(I18nSupport.getMessage("312"));
		promptForm.addCommand(MicroUi.OK);
		promptForm.addCommand(MicroUi.CANCEL);
		listener = new PaymentPromptListener(this);
		promptForm.setCommandListener(listener);
		// setCurrent only schedules the form to be shown, so run ends right after this call.
		MicroUi.lmDisplay.setCurrent(promptForm);
	}

	static int smsPortOf(PaymentPromptThread thread) {
		return thread.smsPort;
	}

	static LicenseGuard ownerOf(PaymentPromptThread thread) {
		return thread.owner;
	}

}
