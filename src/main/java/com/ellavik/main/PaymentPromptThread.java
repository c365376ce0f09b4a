package com.ellavik.main;

import com.ellavik.i18n.I18nSupport;
import com.ellavik.ui.LmForm;
import com.ellavik.ui.MicroUi;

/**
 * Shows the OK/Cancel payment form on its own thread so startPaymentFlow returns at once.
 * PaymentPromptListener handles the commands.
 */
final class PaymentPromptThread extends Thread {

	private final LicenseGuard owner;
	private final int smsPort;

	PaymentPromptThread(LicenseGuard guard, int port) {
		owner = guard;
		smsPort = port;
	}

	public final void run() {
		PaymentPromptListener listener;
		LmForm akd = null;
		MicroUi.lmDisplay.getCurrent();
		akd = new LmForm(I18nSupport.getMessage("122"));
		akd.append(I18nSupport.getMessage("312"));
		akd.addCommand(MicroUi.OK);
		akd.addCommand(MicroUi.CANCEL);
		listener = new PaymentPromptListener(this);
		akd.setCommandListener(listener);
		MicroUi.lmDisplay.setCurrent(akd);
	}

	static int smsPortOf(PaymentPromptThread thread) {
		return thread.smsPort;
	}

	static LicenseGuard ownerOf(PaymentPromptThread thread) {
		return thread.owner;
	}

}
