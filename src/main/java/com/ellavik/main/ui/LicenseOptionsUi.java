/*
 * Shows the purchase items as a list and routes the user's choice to the next purchase step.
 * displayLicTypes has four outcomes: it goes straight back to PaymentManager's saved display when
 * direct pay is set, lists the items when there are several, moves on without a list when there is
 * one, and alerts then shuts down when there are none. commandAction parses the chosen item id,
 * stores it as the selected license type, and opens license-code registration for type id 100 or
 * the pay-mode screen otherwise; it also handles exit, update and about.
 */
package com.ellavik.main.ui;

import com.ellavik.LicenseManagerIntf;
import com.ellavik.PurchaseItem;
import com.ellavik.i18n.I18nSupport;
import com.ellavik.main.LmController;
import com.ellavik.main.LmDataAccessIntf;
import com.ellavik.main.PaymentManager;
import com.ellavik.ui.LmList;
import com.ellavik.ui.MicroUi;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

public class LicenseOptionsUi implements CommandListener {
	private LmList licenseList;

	/**
	 * Static, so it is shared by every instance and captured only the first time a list is shown;
	 * later calls keep that earliest display.
	 */
	private static Displayable savedDisplay = null;

	/**
	 * Method which will display the License Types to User
	 */
	public void displayLicTypes() {
		LmDataAccessIntf lmMain = LmController.getLicenseManager();
		licenseList = new LmList(lmMain.getAppName(), Choice.IMPLICIT);

		// The list has already been created, but in direct-pay mode it is never shown.
		if (PaymentManager.isDirectPay()) // if option is direct payprocess
		{
			MicroUi.setDisplay(PaymentManager.prevDisplay);
			return;
		}

		PurchaseItem[] itemArr;

		itemArr = lmMain.getAppConfig().getPurchaseItems();

		if (itemArr.length > 1) {

			StringBuffer sb = new StringBuffer();
			// Each entry shows description and price on two lines and carries the item id as its
			// value, which commandAction parses back. The buffer is cleared after each entry.
			for (int i = 0; i < itemArr.length; i++) {
				sb.append(itemArr[i].getItemDescription());
				sb.append("\n");
				sb.append(itemArr[i].getItemPrice());
				licenseList.append(sb.toString(), String
						.valueOf(itemArr[i].getItemId()), null);
				// Items flagged as selected in the config start highlighted.
				if (itemArr[i].isSelected())
					licenseList.setSelectedIndex(i, true);
				sb.setLength(0);
			}

			Command cmdConf = new Command(I18nSupport.getMessage("100"), Command.ITEM,
					1);// ok
			Command cmdUpdate = new Command(I18nSupport.getMessage("127"), Command.HELP,
					1); // update
			Command cmdAbout = new Command(I18nSupport.getMessage("133"), Command.HELP,
					1); // about
			Command cmdExit = new Command(I18nSupport.getMessage("135"), Command.EXIT, 1); // exit

			licenseList.setSelectCommand(cmdConf);
			licenseList.addCommand(cmdExit);
			licenseList.addCommand(cmdUpdate);
			licenseList.addCommand(cmdAbout);
			licenseList.setCommandListener(this);

			if (savedDisplay == null)
				savedDisplay = MicroUi.getCurrentDisplay();
			MicroUi.setDisplay(licenseList);

		} else if (itemArr.length == 1) {
			// With a single item no list is shown. License type id 100 goes to the license code
			// registration UI; anything else selects the item's type and shows its pay modes.
			if (lmMain.getAppConfig().getLicenseTypes()[itemArr[0].getItemId()].getId() == 100) {
				lmMain.displayLicCodeRegUI();
			} else {
				// The item id serves both as the selected license type and as an index into
				// getLicenseTypes, so ids must be valid positions in that array.
				PaymentManager.setSelectedLicType(itemArr[0].getItemId());
				PaymentOptionsUi paymodeoptions;
				paymodeoptions = new PaymentOptionsUi();
				paymodeoptions.displayPayModes(itemArr[0].getItemId());
			}
		} else {
			// Restores the previous display, shows the no-items alert through showAndReadCommand,
			// then calls _destroyApp on the midlet.
			MicroUi.setPreviousDisplay();
			Alert noItemsAlert = AlertUtility.displayAlertWithOk(I18nSupport
					.getMessage("122"), I18nSupport.getMessage("153"));
			MicroUi.showAndReadCommand(noItemsAlert);
			((LicenseManagerIntf) (MicroUi.lmMidlet))._destroyApp();
		}
	}

	/**
	 * Command Event Listener method which will call sub methods based on command
	 * action
	 * 
	 * @param c Object of Command
	 * @param d Object of Displayable
	 */
	public void commandAction(Command c, Displayable d) {
		String label = c.getLabel();
		int type = c.getCommandType();
		if (I18nSupport.getMessage("100").equals(label) || type == Command.SCREEN) {
			LmList list = (LmList) d;
			// selectedValue returns the item id attached in displayLicTypes. For example, "2"
			// parses to 2, which becomes both the selected license type and the license-types
			// index.
			int selectedIndex = Integer.parseInt(list.selectedValue());

			PaymentManager.setSelectedLicType(selectedIndex);
			LmDataAccessIntf lmMain = LmController.getLicenseManager();
			// License type 100 is registered through the license code input ui
			if (lmMain.getAppConfig().getLicenseTypes()[selectedIndex].getId() == 100) {
				lmMain.displayLicCodeRegUI();
			} else {
				PaymentOptionsUi paymodeoption = new PaymentOptionsUi();
				paymodeoption.displayPayModes(selectedIndex);
			}
		} else if (I18nSupport.getMessage("135").equals(label)) {

			new DestroyAppThread().start();

		} else if (I18nSupport.getMessage("127").equals(label)) {
			new UpdateThread().start();
		} else if (I18nSupport.getMessage("133").equals(label)) {

			// The version text joins VMAJOR, VMINOR and BUILD with dots; for example, 1, 2 and 30
			// give 1.2.30.
			Alert about = AlertUtility.displayAlertWithOk(I18nSupport.getMessage("133"),
					I18nSupport.getMessage(
							"136",
							new String[]{new StringBuffer().append(
									LmController.VMAJOR).append(".").append(
									LmController.VMINOR).append(".").append(
									LmController.BUILD).toString()}, null));
			MicroUi.show(about);

		}
	}
}
