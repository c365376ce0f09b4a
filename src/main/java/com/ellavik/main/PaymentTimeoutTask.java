/*
 * Timer task that startPaymentFlow schedules 20 seconds after the pending-payment alert appears.
 * It acts only while the guard's alertActive flag is still true. It restores the previous display,
 * shows an OK alert with a timeout message chosen by pay mode, waits for it to be dismissed, and
 * then reports status 5.
 */
package com.ellavik.main;

import com.ellavik.LicenseManagerIntf;
import com.ellavik.i18n.I18nSupport;
import com.ellavik.main.ui.AlertUtility;
import com.ellavik.ui.MicroUi;

import java.util.TimerTask;

final class PaymentTimeoutTask extends TimerTask {

	private final LicenseGuard owner;
	private final int payModeId;

	PaymentTimeoutTask(LicenseGuard guard, int payModeId) {
		owner = guard;
		this.payModeId = payModeId;
	}

	public final void run() {
		if (owner.alertActive) {
			MicroUi.setPreviousDisplay();
			String message = I18nSupport.getMessage("414");
			// Pay modes 20 and 21 each append one extra message; any other mode shows the base
			// message only.
			if (payModeId == 20) {
				message = message + " "
						+ I18nSupport.getMessage("402");
			} else if (payModeId == 21) {
				message = message + " "
						+ I18nSupport.getMessage("443");
			}
			MicroUi.blockAndReadCommand(AlertUtility.displayAlertWithOk(
					I18nSupport.getMessage("122"),
					message));
			((LicenseManagerIntf) MicroUi.lmMidlet)
					._notifyStatus(5);
		}
	}

}
