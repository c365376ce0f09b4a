/*
 * Collects e-wallet credentials for payment. createInstrumentList builds a two-entry wallet list,
 * oxyEWalletUI shows a form for a six-digit numeric password, and oxyCard shows a form for a
 * twelve-digit card number plus six-digit PIN. commandAction checks the active form's lengths,
 * copies the values into static fields, and calls PaymentManager.makePayment; the static getters
 * expose those values. Back from either form returns to the pay-mode screen's wallet view.
 */
package com.ellavik.main.ui;

import com.ellavik.i18n.I18nSupport;
import com.ellavik.main.LmController;
import com.ellavik.main.LmDataAccessIntf;
import com.ellavik.main.PaymentManager;
import com.ellavik.ui.LmForm;
import com.ellavik.ui.LmList;
import com.ellavik.ui.LmStringItem;
import com.ellavik.ui.LmTextField;
import com.ellavik.ui.MicroUi;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

public class OxiCashUi implements CommandListener {
	/**
	 * Set when each form is built and read when its OK command fires, so a form's fields are only
	 * valid after that form's builder has run.
	 */
	private LmTextField cardNumberField, oxiPswdField, pinField;

	/**
	 * Static, so the values outlive the form and are shared by all instances. commandAction clears
	 * both at the start of every command, so a rejected entry or Back leaves them empty.
	 */
	private static String oxiPassWord = "";

	private static String oxiCashCrdNum = "";

	/**
	 * Displays list of E-wallets to Customers
	 * 
	 * @return LmList with list of E-Walllets
	 */
	public static LmList createInstrumentList() {
		LmDataAccessIntf lmMain = LmController.getLicenseManager();

		LmList oxyWallet = new LmList(lmMain.getAppName(), Choice.IMPLICIT);
		String ewallet1 = I18nSupport.getMessage("403") + "\n" + "";
		String ewallet2 = I18nSupport.getMessage("404") + "\n" + "";

		// Entries carry no image. Their list order is the only thing that tells them apart.
		oxyWallet.append(ewallet1, null);
		oxyWallet.append(ewallet2, null);

		return oxyWallet;
	}

	/**
	 * The UI which accepts the Password from customer to make payment
	 */
	public void oxyEWalletUI() {
		LmDataAccessIntf lmMain = LmController.getLicenseManager();
		LmForm passwordForm = new LmForm(lmMain.getAppName());
		LmStringItem sidPassWord = new LmStringItem("", I18nSupport.getMessage("405"));
		// The field holds at most 6 characters, and commandAction rejects fewer than 6, so only
		// exactly six digits pass.
		oxiPswdField = new LmTextField("", "", 6, TextField.NUMERIC
				| TextField.PASSWORD);
		oxiPswdField.setIdString("password");
		passwordForm.append(sidPassWord);
		passwordForm.append(oxiPswdField);

		Command cmdBack = new Command(I18nSupport.getMessage("103"), Command.BACK, 0);
		Command cmdOK = new Command(I18nSupport.getMessage("101"), Command.OK, 1);

		passwordForm.addCommand(cmdBack);
		passwordForm.addCommand(cmdOK);
		passwordForm.setCommandListener(this);
		passwordForm.setIdString("ewltPswrdUI");

		MicroUi.setDisplay(passwordForm);
		MicroUi.lmDisplay.setCurrentItem(oxiPswdField);
	}

	/**
	 * Displays OxyCard Field to The User
	 */
	public void oxyCard() {
		LmDataAccessIntf lmMain = LmController.getLicenseManager();
		LmForm cardForm = new LmForm(lmMain.getAppName());
		LmStringItem sidoxCardNum = new LmStringItem("", I18nSupport.getMessage("412"));
		// Limited to 12 digits; together with the length check in commandAction, only exactly
		// twelve are accepted.
		cardNumberField = new LmTextField("", "", 12, TextField.NUMERIC);

		LmStringItem sidPassWord = new LmStringItem("", I18nSupport.getMessage("405"));
		pinField = new LmTextField("", "", 6, TextField.NUMERIC
				| TextField.PASSWORD);

		cardForm.append(sidoxCardNum);
		cardForm.append(cardNumberField);

		cardForm.append(sidPassWord);
		cardForm.append(pinField);

		Command cmdBack = new Command(I18nSupport.getMessage("103"), Command.BACK, 0);
		Command cmdOK = new Command(I18nSupport.getMessage("101"), Command.OK, 1);

		cardForm.addCommand(cmdBack);
		cardForm.addCommand(cmdOK);
		// The id string tells commandAction which form sent the command. Its fields are read
		// through the instance fields, not by id.
		cardForm.setIdString("oxiCashCrd");
		cardForm.setCommandListener(this);
		MicroUi.setDisplay(cardForm);
		MicroUi.lmDisplay.setCurrentItem(cardNumberField);

	}

	/*
	 * Controller Method For Displaying Alert Message to User
	 */
	public void displayAlert(String strMessage) {
		/* Displays Alert Message with Ok button */
		Alert alChild = AlertUtility.displayAlertWithOk(LmController.getLicenseManager()
				.getAppName(), strMessage);
		MicroUi.show(alChild);
	}

	public void commandAction(Command c, Displayable d) {
		LmForm lmForm = (LmForm) d;
		// Clearing before any check ensures a failed validation or Back never leaves old
		// credentials for the getters.
		oxiCashCrdNum = "";
		oxiPassWord = "";
		String label = c.getLabel();

		if (I18nSupport.getMessage("101").equals(label)) {
			if (lmForm.getIdString().equals("ewltPswrdUI")) {
				if (oxiPswdField.getString().trim().length() < 6) {
					displayAlert(I18nSupport.getMessage("406"));
					return;
				}
				// The password-only wallet path sends an empty card number, which getOxiCashCrdNum
				// then returns.
				oxiCashCrdNum = "";
				oxiPassWord = oxiPswdField.getString().trim();
				// Initiates Payment
				PaymentManager.makePayment();

			} else if (lmForm.getIdString().equals("oxiCashCrd")) {
				if (cardNumberField.getString().trim().length() < 12) {
					displayAlert(I18nSupport.getMessage("407"));
					return;
				}

				if (pinField.getString().trim().length() < 6) {
					displayAlert(I18nSupport.getMessage("406"));
					return;
				}

				// Both values are trimmed before storing, matching the trimmed lengths that were
				// checked.
				oxiCashCrdNum = cardNumberField.getString().trim();
				oxiPassWord = pinField.getString().trim();
				// Initiates Payment
				PaymentManager.makePayment();
			}
		} else if (I18nSupport.getMessage("103").equals(label)) {
			if (lmForm.getIdString().equals("ewltPswrdUI")
					|| lmForm.getIdString().equals("oxiCashCrd")) {
				// Back from either wallet form reopens the wallet choice through
				// PaymentOptionsUi.showOxiCash.
				PaymentOptionsUi paymode = new PaymentOptionsUi();
				paymode.showOxiCash();
			}
		}
	}

	/**
	 * Returns the last accepted password or PIN, or an empty string after any other command.
	 */
	public static String getOxiPassWord() {
		return oxiPassWord;
	}

	public static String getOxiCashCrdNum() {
		return oxiCashCrdNum;
	}

}
