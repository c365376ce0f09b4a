/*
 * Asks the user with an OK/Cancel alert whether to go ahead. OK starts an update with code 65664
 * carrying the payment's cdCode, then adds the returned command to the form. Any other answer
 * shows the registration form again.
 */
package com.ellavik.main;

import com.ellavik.i18n.I18nSupport;
import com.ellavik.main.ui.AlertUtility;
import com.ellavik.ui.LmForm;
import com.ellavik.ui.MicroUi;

import javax.microedition.lcdui.Command;

final class UpdateConfirmThread extends Thread {
	
	private final RegCodePayment payment;
	private final LmForm form;

	UpdateConfirmThread(RegCodePayment payment, LmForm form) {
		this.payment = payment;
		this.form = form;
	}

	public final void run() {
		MicroUi.saveCurrDispl();
		MicroUi.setPreviousDisplay();
		Command result = AlertUtility
				.displayAlertWithOkCancel(
						I18nSupport.getMessage("122"),
						I18nSupport.getMessage("354"));
		if (result == MicroUi.OK) {
			new UpdateProtocol(65664, 0,
					payment.cdCode).startUpdate();
			form.addCommand(result);
		} else {
			payment.showRegForm();
		}
	}

}
