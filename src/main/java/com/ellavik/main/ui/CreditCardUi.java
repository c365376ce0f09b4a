/*
 * Drives a card-payment flow across three forms that share this object's fields. getCCInputUI
 * builds the card-entry form once and caches it. On confirm, commandAction reads its tagged text
 * fields into cardNumber, cvnNumber, ccMonth and ccYear. validateInput checks those values, and if
 * they pass, dispConfirmUI shows the agreement screen, whose agree command hands the four stored
 * strings to Payment.processPay. A separate email path runs from dispEmailUi through
 * handleEmailForm: it optionally stores name and email in the "lminfo" record store and passes
 * them to Payment.processEmail. Forms are told apart by their id strings, and commands by their
 * localized labels.
 */
package com.ellavik.main.ui;

import com.ellavik.conf.LmAppConfigIntf;
import com.ellavik.conf.PayMode;
import com.ellavik.db.DBStore;
import com.ellavik.i18n.I18nSupport;
import com.ellavik.main.LmController;
import com.ellavik.main.LmDataAccessIntf;
import com.ellavik.main.Payment;
import com.ellavik.main.PaymentManager;
import com.ellavik.ui.LmChoiceGroup;
import com.ellavik.ui.LmForm;
import com.ellavik.ui.LmItem;
import com.ellavik.ui.LmStringItem;
import com.ellavik.ui.LmTextField;
import com.ellavik.ui.MicroUi;
import com.ellavik.util.InputValidator;
import com.ellavik.util.LmConstants;

import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Date;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.TextField;

public class CreditCardUi implements CommandListener, ItemCommandListener, ItemStateListener {
	/**
	 * Card values as last read from the entry form. They start empty and are also the initial text
	 * when the entry form is first built.
	 */
	private String cardNumber = "";

	private String cvnNumber = "";

	private String ccMonth = "";

	private String ccYear = "";

	/**
	 * Checkbox on the confirmation form whose ticked state adds or removes cmdAgree. It is created
	 * by every dispConfirmUI call, and itemStateChanged ignores events while it is null.
	 */
	private LmChoiceGroup agreeChoice;

	private Payment payment;

	/**
	 * Reassigned by dispConfirmUI to the hyperlink's default ITEM command, so after the first
	 * confirmation screen it no longer refers to the entry form's OK command.
	 */
	private Command cmdConfirm;

	/**
	 * Submits payment. It is added at once when no agreement URL is configured; otherwise only
	 * itemStateChanged adds it.
	 */
	private Command cmdAgree;

	/**
	 * Set by dispEmailUi and read back by handleEmailForm when the OK command with message 101
	 * fires.
	 */
	private LmForm emailForm;

	private LmForm confirmForm;

	/**
	 * Position of the card-number text field within ccInputForm. With the image loaded, the items
	 * before it are image, newline and label, giving 3; if the image failed to load, it is 2.
	 */
	private int ccNumFieldIdx = 0;

	/**
	 * Null until the first getCCInputUI call; after that the same form, with the user's typed
	 * values, is reused.
	 */
	private LmForm ccInputForm = null;

	/**
	 * The payment supplies license type, pay mode and price for the confirmation text, and
	 * receives the final card or email details.
	 */
	public CreditCardUi(Payment payment) {
		this.payment = payment;
	}

	/**
	 * Builds the entry form only on the first call and returns the cached form afterwards, so Back
	 * from the confirmation screen keeps what the user typed.
	 */
	public Displayable getCCInputUI() {
		LmDataAccessIntf lmMain = LmController.getLicenseManager();

		if (ccInputForm == null) {
			ccInputForm = new LmForm(lmMain.getAppName());
			ccInputForm.setIdString("CCForm");

			cmdConfirm = new Command(I18nSupport.getMessage("131"), Command.OK, 0);

			InputStream is = null;
			Image imgReference;

			// A missing or unreadable payment image is swallowed so the form still builds without
			// it, and finally closes the stream whenever one was opened.
			try {
				is = this.getClass().getResourceAsStream(LmConstants.PAY_IMG[0]);
				imgReference = Image.createImage(is);
				ccInputForm.append(imgReference);
			} catch (Exception ioexp) {
			} finally {
				try {
					if (!(is == null))
						is.close();
				} catch (IOException ioex) {
				}
			}

			ccInputForm.append("\n");
			// Credit Card Number
			LmStringItem sidCCNum = new LmStringItem("", I18nSupport.getMessage("200"));
			// Field limits are 16 digits for the card number, 4 for the CVN, 2 for the month and 4
			// for the year. The id strings set on each field are what commandAction matches when
			// reading values back.
			LmTextField txtCCNum = new LmTextField("", cardNumber, 16, TextField.NUMERIC);
			txtCCNum.setIdString("cardnumber");
			// CVN Number
			LmStringItem sidCVNNum = new LmStringItem("", I18nSupport.getMessage("201"));
			LmTextField txtCvnNum = new LmTextField("", cvnNumber, 4, TextField.NUMERIC);
			txtCvnNum.setIdString("cvnnum");
			// Credit Card Month
			LmStringItem sidCCMonth = new LmStringItem("", I18nSupport.getMessage("202"));
			LmTextField txtCCMonth = new LmTextField("", ccMonth, 2, TextField.NUMERIC);
			txtCCMonth.setIdString("ccmonth");

			// Credit Card Year
			LmStringItem sidCCYear = new LmStringItem("", I18nSupport.getMessage("203"));
			LmTextField txtCCYear = new LmTextField("", ccYear, 4, TextField.NUMERIC);
			txtCCYear.setIdString("ccyear");

			// Save CC#?
			String[] strValues = new String[]{
				I18nSupport.getMessage("119"), I18nSupport.getMessage("120")};
			String lblSave = I18nSupport.getMessage("204");
			LmChoiceGroup cmbSave = new LmChoiceGroup(lblSave, Choice.POPUP,
					strValues);
			// Exactly one popup flag is set: index 0 when the config says the card should be
			// saved, index 1 otherwise.
			boolean sValues[] = new boolean[2];
			LmAppConfigIntf appConfig;

			appConfig = lmMain.getAppConfig();
			if (appConfig.isCCMSelected())
				sValues[0] = true;
			else
				sValues[1] = true;
			cmbSave.setSelectedFlags(sValues);
			cmbSave.setIdString("save");

			// Adding all field to Display
			ccInputForm.append(sidCCNum);
			ccInputForm.append(txtCCNum);
			// Computed right after appending, so size minus one is the card-number field's index.
			ccNumFieldIdx = (ccInputForm.size() - 1);
			ccInputForm.append(sidCVNNum);
			ccInputForm.append(txtCvnNum);
			ccInputForm.append(sidCCMonth);
			ccInputForm.append(txtCCMonth);
			ccInputForm.append(sidCCYear);
			ccInputForm.append(txtCCYear);
			// The save choice is built and preselected in every case but appended only when the
			// config makes it visible. commandAction does not read it.
			if (appConfig.isCCMVisible()) {
				ccInputForm.append(cmbSave);
			}

			Command cmdBack = new Command(I18nSupport.getMessage("103"), Command.BACK, 1);
			Command cmdHelp = new Command(I18nSupport.getMessage("132"), Command.HELP, 2);
			Command cmdExit = new Command(I18nSupport.getMessage("135"), Command.EXIT, 0);

			// Back is offered when there is a screen to go back to: more than one purchase item,
			// or more than one pay mode for the selected license type. For example, one item with
			// one pay mode gives Exit instead.
			PayMode[] payMode = lmMain.getAppConfig().getLicenseTypes()[PaymentManager
					.getSelectedLicType()].getPayModes();
			if (lmMain.getAppConfig().getPurchaseItems().length > 1) {
				ccInputForm.addCommand(cmdBack);
			} else if (payMode.length > 1) {
				ccInputForm.addCommand(cmdBack);
			} else {
				ccInputForm.addCommand(cmdExit);
			}
			ccInputForm.addCommand(cmdConfirm);
			ccInputForm.addCommand(cmdHelp);

			ccInputForm.setCommandListener(this);
			// Requests focus on the card-number field; this happens only when the form is first
			// built.
			MicroUi.lmDisplay.setCurrentItem(txtCCNum);
		}

		return ccInputForm;
	}

	public void dispCCInputUI() {
		LmForm form = (LmForm) getCCInputUI();
		MicroUi.lmDisplay.setCurrent(form);
	}

	/*
	 * Displaying Confirmation UI Agree for License, Services and EULAs
	 */
	public void dispConfirmUI() {
		LmDataAccessIntf lmMain = LmController.getLicenseManager();

		confirmForm = new LmForm(lmMain.getAppName());
		confirmForm.setIdString("AgrForm");

		cmdAgree = new Command(I18nSupport.getMessage("123"), Command.OK, 0);

		LmStringItem si = new LmStringItem("", lmMain.getAppName() + "\n");

		// Payment Message For Subscription.
		LmStringItem sidLicPrice;
		// For subscriptions, message 149 is filled with the formatted price and period text and
		// then nested inside message 104. Other license types put the price straight into 104.
		if (payment.getLicenseType().isSubscription()) {
			sidLicPrice = new LmStringItem("", I18nSupport.getMessage("104",
					new String[]{I18nSupport.getMessage("149", new String[]{
						payment.getPayMode().getFormattedPrice(),
						payment.getLicenseType().periodToString(false)}, null)}, null)
					+ "\n");
		} else
			sidLicPrice = new LmStringItem("", I18nSupport.getMessage("104",
					new String[]{payment.getPayMode().getFormattedPrice()}, null)
					+ "\n");

		LmStringItem sidLicInfo = new LmStringItem("", I18nSupport.getMessage("106",
				new String[]{payment.getLicenseType().toString(false)}, null)
				+ "\n");

		LmStringItem sidConf = new LmStringItem("", I18nSupport.getMessage("107",
				new String[]{I18nSupport.getMessage("4")}, null)
				+ "\n");

		// Adding to confirmform
		confirmForm.append(si);
		confirmForm.append(sidLicPrice);
		// License type id 3 leaves out the license-info line.
		if (payment.getLicenseType().getId() != 3) {
			confirmForm.append(sidLicInfo);
		}
		confirmForm.append(sidConf);
		confirmForm.append("\n");

		String strValues[] = new String[1];
		strValues[0] = I18nSupport.getMessage("105");
		agreeChoice = new LmChoiceGroup("", Choice.MULTIPLE, strValues);

		// Used only as the hyperlink's default command. commandAction(Command, Item) reacts to the
		// item's id string, not to this command.
		cmdConfirm = new Command(I18nSupport.getMessage("100"), Command.ITEM, 1);

		LmAppConfigIntf appConfig = lmMain.getAppConfig();

		LmStringItem sidHyperLink;
		sidHyperLink = new LmStringItem("", I18nSupport.getMessage("118"),
				Item.HYPERLINK);
		sidHyperLink.setDefaultCommand(cmdConfirm);
		sidHyperLink.setItemCommandListener(this);
		sidHyperLink.setIdString("hlink");

		LmStringItem sidRead = new LmStringItem("", I18nSupport.getMessage("125") + "\n");

		Command cmdBack = new Command(I18nSupport.getMessage("103"), Command.BACK, 1);

		confirmForm.addCommand(cmdBack);

		// With a null or blank agreement URL, agree is available immediately. Otherwise the
		// hyperlink, reading note and checkbox are shown, and cmdAgree appears only once the box
		// is ticked.
		if (appConfig.getAgreementUrl() == null
				|| "".equals(appConfig.getAgreementUrl().trim())) {

			confirmForm.addCommand(cmdAgree);
		} else {
			confirmForm.append(sidHyperLink);
			confirmForm.append("\n");
			confirmForm.append(sidRead);
			confirmForm.append(agreeChoice);
			confirmForm.setItemStateListener(this);
		}
		confirmForm.setCommandListener(this);
		MicroUi.setDisplay(confirmForm);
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

	/*
	 * Controller Method For Input Data Validation
	 */
	public boolean validateInput() {

		if (!InputValidator.isValidCCNum(cardNumber)) {
			displayAlert(I18nSupport.getMessage("210"));
			return false;
		}

		if (cvnNumber.startsWith("-")) {
			displayAlert(I18nSupport.getMessage("211"));
			return false;
		}
		if (cvnNumber.length() < 3) {
			displayAlert(I18nSupport.getMessage("211"));
			return false;
		}

		Calendar currCal = Calendar.getInstance();
		currCal.setTime(new Date());
		// Calendar.MONTH is zero-based, so 1 is added to compare with the user's 1 to 12 month.
		// For example, if today is in month 6 of year Y, month 5 of Y fails while month 5 of Y+1
		// passes.
		int iCurrMonth = currCal.get(Calendar.MONTH) + 1;
		int iCurrYear = currCal.get(Calendar.YEAR);
		if (ccYear.length() < 4) {
			displayAlert(I18nSupport.getMessage("222"));
			return false;
		} else {
			int ccyear = Integer.parseInt(ccYear);
			if (ccyear < iCurrYear) {
				displayAlert(I18nSupport.getMessage("222"));
				return false;
			}
			// An empty month or a lone minus sign is rejected before Integer.parseInt sees it.
			if (ccMonth.length() == 0 || ccMonth.equals("-")) {
				displayAlert(I18nSupport.getMessage("212"));
				return false;
			}

			int ccmonth = Integer.parseInt(ccMonth);

			if (ccmonth > 0 && ccmonth <= 12) {
				if (ccyear == iCurrYear) {
					if (!(ccmonth >= iCurrMonth)) {
						displayAlert(I18nSupport.getMessage("212"));
						return false;
					}
				}
			} else {
				displayAlert(I18nSupport.getMessage("212"));
				return false;
			}
		}

		return true;
	}

	/**
	 * Command Event Listener method which will call sub methods based on command
	 * action
	 * 
	 * @param c Object of Command
	 * @param d Object of Displayable
	 */
	public void commandAction(Command c, Displayable d) {
		LmForm lmForm = (LmForm) d;
		String label = c.getLabel();
		int type = c.getCommandType();
		// Commands are matched by localized label text, and this branch also fires for any
		// SCREEN-type command.
		if (I18nSupport.getMessage("131").equals(label) || type == Command.SCREEN) {
			if (lmForm.getIdString().equals("CCForm")) {
				/*
				 * The card input fields follow the payment images, so reading
				 * starts at index PAY_IMG.length
				 */
				for (int j = LmConstants.PAY_IMG.length; j < lmForm.size(); j++) {
					try {
						Item item = lmForm.get(j);
						LmItem aitem = null;
						if (item instanceof LmItem)
							aitem = (LmItem) item;
						// Only items carrying one of the four field ids are read, so labels and
						// the save choice are skipped, and an exception on any item is ignored.
						if (aitem != null) {
							String sID = aitem.getIdString();
							// Credit Card Number
							if ("cardnumber".equals(sID)) {
								LmTextField sTxtCCNum = (LmTextField) aitem;
								// Trimmed values replace the stored fields, so validation and
								// processPay see exactly what was read here.
								cardNumber = sTxtCCNum.getString().trim();
							}
							// CVV Number
							else if ("cvnnum".equals(sID)) {
								LmTextField sTxtCvnNum = (LmTextField) aitem;
								cvnNumber = sTxtCvnNum.getString().trim();
							}
							// Credit Card Month
							else if ("ccmonth".equals(sID)) {
								LmTextField sTxtCCMonth = (LmTextField) aitem;
								ccMonth = sTxtCCMonth.getString().trim();
							}
							// Credit Card Year
							else if ("ccyear".equals(sID)) {
								LmTextField sTxtCCYear = (LmTextField) aitem;
								ccYear = sTxtCCYear.getString().trim();
							}
						}
					} catch (Exception exe) {
					}
				}
				// Method call which validate the input entered by User
				if (validateInput()) {
					dispConfirmUI();
				}
			}
		} else if (I18nSupport.getMessage("132").equals(label)) {
			if (lmForm.getIdString().equals("CCForm")) {
				// Help restores the previous display through MicroUi, then shows messages 227 and
				// 228 joined in an alert.
				MicroUi.setPreviousDisplay();
				String strMessage = I18nSupport.getMessage("227")
						+ I18nSupport.getMessage("228");

				Alert helpAlert = AlertUtility.displayAlertWithOk(I18nSupport
						.getMessage("132"), strMessage);
				MicroUi.show(helpAlert);
			}
		} else if (I18nSupport.getMessage("103").equals(label)) {
			if (lmForm.getIdString().equals("AgrForm")) {
				// Returns to the cached entry form, so the typed card details are still there.
				dispCCInputUI();
			} else if (lmForm.getIdString().equals("CCForm")) {

				// Back from the entry form goes to the pay-mode list only when the selected
				// license type has several pay modes and PaymentManager reports more than one
				// displayable. In every other case it goes to the license list.
				if (LmController.getLicenseManager().getAppConfig().getLicenseTypes()[PaymentManager
						.getSelectedLicType()].getPayModes().length > 1) {
					if (PaymentManager.getDispPayModeCount() > 1) {
						PaymentOptionsUi paymodeoptions = new PaymentOptionsUi();
						paymodeoptions.displayPayModes(PaymentManager
								.getSelectedLicType());
					} else {
						LicenseOptionsUi licenseoptions = new LicenseOptionsUi();
						licenseoptions.displayLicTypes();
					}
				} else {
					LicenseOptionsUi licenseoptions = new LicenseOptionsUi();
					licenseoptions.displayLicTypes();
				}
			}
		} else if (I18nSupport.getMessage("123").equals(label)) {
			if (lmForm.getIdString().equals("AgrForm")) {
				// Submits the four strings stored by the last confirm that passed validation.
				payment.processPay(cardNumber, cvnNumber, ccMonth, ccYear);
			}
		} else if (I18nSupport.getMessage("101").equals(label)) {
			handleEmailForm(emailForm);
		} else if (I18nSupport.getMessage("102").equals(label)) {
			// Cancel on the email form starts the application thread without sending anything.
			new StartAppThread().start();
		} else if (I18nSupport.getMessage("135").equals(label)) {
			// Shutting down the Application
			new DestroyAppThread().start();
		}

	}

	/**
	 * Command Action Listener method which will call sub methods based on command
	 * action
	 * 
	 * @param _cmd Object of Command
	 * @param _item Object of Item
	 */
	public void commandAction(Command _cmd, Item _item) {

		LmStringItem lmItem = (LmStringItem) _item;
		String sID = lmItem.getIdString();
		if (sID.equals("hlink")) {
			LmDataAccessIntf lmMain = LmController.getLicenseManager();

			String sURL = lmMain.getAppConfig().getAgreementUrl();

			if (!sURL.startsWith("http://") && !sURL.startsWith("https://")) {
				sURL = "http://" + sURL;
			}
			new PlatformRequestThread(sURL).start();
		}
	}

	/*
	 * Displaying Email Information to the User
	 */
	public void dispEmailUi(String sName, String sEmailId) {

		emailForm = new LmForm(LmController.getLicenseManager().getAppName());
		String emailinfo[] = getEmailInfo();

		StringBuffer sb = new StringBuffer();
		sb.append(I18nSupport.getMessage("300"));
		sb.append(" ");
		sb.append(I18nSupport.getMessage("205"));

		LmStringItem s1 = new LmStringItem(null, sb.toString());
		emailForm.append(s1);
		if (emailinfo != null) {
			sEmailId = emailinfo[1];
			sName = emailinfo[0];
		}
		LmStringItem s2 = new LmStringItem(null, I18nSupport.getMessage("206"));
		LmTextField nameField = new LmTextField("", sName, 25, TextField.ANY);
		nameField.setIdString("Name");
		LmStringItem s3 = new LmStringItem(null, I18nSupport.getMessage("207"));
		LmTextField emailField = new LmTextField("", sEmailId, 30, TextField.EMAILADDR);
		emailField.setIdString("Email");
		LmStringItem s4 = new LmStringItem(null, I18nSupport.getMessage("209"));
		String strValues[] = new String[]{
			I18nSupport.getMessage("119"), I18nSupport.getMessage("120")};
		// No selection is set explicitly, so the popup starts on its first entry, message 119.
		LmChoiceGroup cmbSave = new LmChoiceGroup("", Choice.POPUP, strValues);
		cmbSave.setIdString("Save");
		emailForm.append("\n");
		emailForm.append(s2);
		emailForm.append(nameField);
		emailForm.append(s3);
		emailForm.append(emailField);
		emailForm.append(s4);
		emailForm.append(cmbSave);
		Command okCommand = new Command(I18nSupport.getMessage("101"), Command.OK, 0);
		Command cancelCommand = new Command(I18nSupport.getMessage("102"),
				Command.CANCEL, 0);
		emailForm.addCommand(okCommand);
		emailForm.addCommand(cancelCommand);
		emailForm.setCommandListener(this);
		MicroUi.lmDisplay.setCurrent(emailForm);
		MicroUi.lmDisplay.setCurrentItem(nameField);
	}

	/**
	 * ItemState listener method which will take care of agree button enabling and
	 * disabling
	 */
	public void itemStateChanged(Item _item) {
		boolean selFlag[] = new boolean[1];

		if (agreeChoice != null) {
			if (agreeChoice == _item) {
				// Only the agree checkbox matters: ticking it adds cmdAgree and unticking removes
				// it, so payment can be submitted only while it is checked.
				agreeChoice.getSelectedFlags(selFlag);
				if (selFlag[0])
					confirmForm.addCommand(cmdAgree);
				else {
					confirmForm.removeCommand(cmdAgree);
				}
			}
		}
	}

	/**
	 * Reads name, email and the save choice by id, then decides. If both name and email are blank,
	 * it starts the app. If the name is non-blank, it needs a valid email, then saves or deletes
	 * the lminfo store and calls processEmail. A blank name with a non-blank email shows message
	 * 223.
	 */
	private void handleEmailForm(Displayable _disp) {
		LmForm lmForm = (LmForm) _disp;
		LmItem aitem = null;
		String sName = null;
		String sEmail = null;
		String sSave = null;
		for (int j = 0; j < lmForm.size(); j++) {
			try {
				aitem = (LmItem) lmForm.get(j);
			} catch (Exception exe) {

			}
			if (aitem != null) {
				String sID = aitem.getIdString();
				if ("Name".equals(sID)) {
					LmTextField txtFld = (LmTextField) aitem;
					sName = txtFld.getString();
				} else if ("Email".equals(sID)) {
					LmTextField txtFld1 = (LmTextField) aitem;
					sEmail = txtFld1.getString();
				} else if ("Save".equals(sID)) {
					LmChoiceGroup chGrp = (LmChoiceGroup) aitem;
					sSave = chGrp.getString(chGrp.getSelectedIndex());
				}
			}
		}
		if ((sName == null || sName.trim().length() == 0)
				&& (sEmail == null || sEmail.trim().length() == 0)) {
			new StartAppThread().start();
		} else if (sName != null && sName.trim().length() > 0) {
			if (!InputValidator.isEmailValid(sEmail)) {
				displayAlert(I18nSupport.getMessage("214"));
				return;
			}
			// The choice is compared by its displayed text against message 119; any other
			// selection deletes the stored record store.
			if (I18nSupport.getMessage("119").equals(sSave)) {
				saveEmailInfo(sName, sEmail);
			} else {
				DBStore db = new DBStore("lminfo");
				db.removeDBStore();
			}
			payment.processEmail(sName, sEmail);
		} else {
			displayAlert(I18nSupport.getMessage("223"));
			return;
		}
	}

	/**
	 * Stores name then email as one record; dispEmailUi depends on that order when reading it
	 * back.
	 */
	public void saveEmailInfo(String username, String emailId) {
		DBStore db = new DBStore("lminfo");
		String[] nameEmail = new String[]{username, emailId};
		db.addRecord(nameEmail, true);
	}

	/**
	 * Returns whatever the lminfo store holds; dispEmailUi treats null as no saved details.
	 */
	public String[] getEmailInfo() {
		DBStore db = new DBStore("lminfo");
		return db.getRecords();
	}

	public int getCcNumFieldIndx() {
		return ccNumFieldIdx;
	}

}
