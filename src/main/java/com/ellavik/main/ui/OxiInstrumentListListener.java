/*
 * Handles commands on the OXI instrument list that PaymentOptionsUi.showOxiCash builds. The
 * command labelled with message "100", or any SCREEN command, opens an OxiCashUi screen: list
 * index 0 calls oxyEWalletUI and every other index calls oxyCard. Message "103" goes back through
 * PaymentManager and the shared PaymentOptionsUi, and "135" ends the app.
 */
package com.ellavik.main.ui;

import com.ellavik.conf.LicenseType;
import com.ellavik.i18n.I18nSupport;
import com.ellavik.main.LmController;
import com.ellavik.main.PaymentManager;
import com.ellavik.ui.LmList;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

final class OxiInstrumentListListener implements CommandListener
{
	private final PaymentOptionsUi paymentOptionsUi;

	OxiInstrumentListListener(PaymentOptionsUi paymentOptionsUi)
	{
		this.paymentOptionsUi = paymentOptionsUi;
	}

	public final void commandAction(Command c, Displayable d)
	{
		// Commands are matched by label text, so they must be built from the same I18nSupport
		// messages as in showOxiCash.
		if (I18nSupport.getMessage("100").equals(c.getLabel())
				|| c.getCommandType() == Command.SCREEN)
		{
			int idx = ((LmList) d).getSelectedIndex();
			OxiCashUi oxiCashUi = new OxiCashUi();
			// Only the first entry goes to oxyEWalletUI; any other selected index reaches oxyCard.
			if (idx == 0)
			{
				oxiCashUi.oxyEWalletUI();
			}
			else
			{
				oxiCashUi.oxyCard();
			}
		}
		else if (I18nSupport.getMessage("103").equals(c.getLabel()))
		{
			// Back returns to the pay-mode list only when this license type has more than one pay
			// mode and more than one was displayed; otherwise it goes to license options.
			LicenseType licType = LmController.getLicenseManager()
					.getAppConfig().getLicenseTypes()[PaymentManager
					.getSelectedLicType()];
			if (licType.getPayModes().length > 1 && PaymentManager.getDispPayModeCount() > 1)
				this.paymentOptionsUi.displayPayModes(PaymentManager
						.getSelectedLicType());
			else
				PaymentManager.displayLicOptions();
		}
		else if (I18nSupport.getMessage("135").equals(c.getLabel()))
		{
			// Ending the app runs on a new thread, so commandAction returns without waiting for
			// it.
			new DestroyAppThread().start();
		}
	}
}
