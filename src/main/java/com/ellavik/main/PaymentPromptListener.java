/*
 * Handles the OK and Cancel commands on the payment prompt form. OK reports status 5 to the
 * MIDlet. Cancel shows an alert, kept up until answered, whose own OK and Cancel commands go to an
 * OkCancelListener created with this listener. parentOf exposes the thread that built the form.
 */
package com.ellavik.main;

import com.ellavik.LicenseManagerIntf;
import com.ellavik.i18n.I18nSupport;
import com.ellavik.ui.LmAlert;
import com.ellavik.ui.MicroUi;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

final class PaymentPromptListener implements CommandListener {
	private final PaymentPromptThread parent;

	PaymentPromptListener(PaymentPromptThread t) {
		parent = t;
	}

	public final void commandAction(Command c, Displayable d) {
		// Commands are compared by identity with the shared MicroUi commands. Any other command is
		// ignored.
		if (c == MicroUi.OK) {
			((LicenseManagerIntf) MicroUi.lmMidlet)
					._notifyStatus(5);
		} else if (c == MicroUi.CANCEL) {
			LmAlert alert = new LmAlert(I18nSupport.getMessage("122"),
					I18nSupport.getMessage("306"), null,
					AlertType.CONFIRMATION);
			alert.setTimeout(Alert.FOREVER);
			alert.addCommand(MicroUi.OK);
			alert.addCommand(MicroUi.CANCEL);
			alert.setCommandListener(new OkCancelListener(this));
			MicroUi.show(alert);
		}
	}

	static PaymentPromptThread parentOf(PaymentPromptListener listener) {
		return listener.parent;
	}

}
