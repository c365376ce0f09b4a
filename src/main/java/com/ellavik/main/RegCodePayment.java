/*
 * Implements Payment as a registration-code entry screen rather than a card payment; the card,
 * email and payload methods do nothing or return null or 0. makePay shows a form with a code
 * field, and commandAction reads the code, rejects it if it is shorter than 12 characters, and
 * otherwise starts UpdateConfirmThread with this payment and the form.
 */
package com.ellavik.main;

import com.ellavik.PurchaseItem;
import com.ellavik.conf.LicenseType;
import com.ellavik.conf.PayMode;
import com.ellavik.i18n.I18nSupport;
import com.ellavik.main.ui.AlertUtility;
import com.ellavik.main.ui.LicenseOptionsUi;
import com.ellavik.ui.LmForm;
import com.ellavik.ui.LmItem;
import com.ellavik.ui.LmStringItem;
import com.ellavik.ui.LmTextField;
import com.ellavik.ui.MicroUi;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

final class RegCodePayment implements Payment {

	String cdCode = "";

	private LmForm regForm = null;
	private LmTextField cdField = null;
	
	/**
	 * constructor
	 */
	public RegCodePayment() {
	}
	
	public final LicenseType getLicenseType(){
		return null;
	}
	
	public final void processPay(String cardNumber, String cvc,String expMonth,String expYear) {
		
	}

	public final void processEmail(String holderName, String email) {
		
	}
	
	public final String generatePayload(String data){
		return null;
	}

	public final int processPay() {
		return 0;
	}

	public final void showRegForm(){
		// The form is built once and reused, so later calls show the same text field with whatever
		// was typed before.
		if(regForm == null){
			regForm = new LmForm(LmController.getAppName());
			
			LmStringItem header = new LmStringItem("",I18nSupport.getMessage("351"));
			regForm.setIdString("licRegFrm");
			LmStringItem fieldName = new LmStringItem("","CD");
			cdField = new LmTextField("", cdCode, 12, 2);
			cdField.setIdString("licCdTxtFld");
			
			regForm.append(header);
			regForm.append("\n\r");
			regForm.append("\n");
			regForm.append(fieldName);
			regForm.append(cdField);
			
			Command backCmd = new Command(I18nSupport.getMessage("103"), Command.BACK, 1);
			// With more than one purchase item Back leads to the license options list; with a
			// single item an Exit command is added instead.
			PurchaseItem purchaseItems[] =  LmController.getLicenseManager().getAppConfig().getPurchaseItems();
			if(purchaseItems.length >1)
				regForm.addCommand(backCmd);
			else{
				Command exitCmd = new Command(I18nSupport.getMessage("135"), Command.EXIT, 0);
				regForm.addCommand(exitCmd);
			}
			regForm.addCommand(backCmd);
			regForm.setCommandListener(this);
		}
		
		
		// OK is added on every show because commandAction removes the pressed command before
		// starting confirmation.
		regForm.addCommand(MicroUi.OK);
		MicroUi.show(regForm);
		MicroUi.lmDisplay.setCurrentItem(cdField);
	}
	
	public final PayMode getPayMode(){
		return null;
	}

	public final void commandAction(Command c, Displayable s) {
		final LmForm cForm = (LmForm) s;
		final String formId = cForm.getIdString();
		final String label = c.getLabel();
		
		// Confirmation matches either the label of message "101" or any SCREEN-type command.
		if(I18nSupport.getMessage("101").equals(label) || c.getCommandType() == Command.SCREEN){
			
			//registration form
			if("licRegFrm".equals(formId)){
				cdCode = readCdCode(s);
				boolean canContinue = true;
				
				//Error checking
				if(cdCode.length() < 12){
					MicroUi.saveCurrDispl();
					MicroUi.show(AlertUtility.displayAlertWithOk(I18nSupport.getMessage("122"),I18nSupport.getMessage("355")));
					canContinue = false;
				}
				
				if(canContinue){
					// Removing the command stops a second submit while UpdateConfirmThread runs.
					cForm.removeCommand(c);
					new UpdateConfirmThread(this, cForm).start();
				}
			}
		}else if(I18nSupport.getMessage("103").equals(label)){
				new LicenseOptionsUi().displayLicTypes();
		}else if(I18nSupport.getMessage("135").equals(label)){
			new DestroyAppThread().start();
		}
	}
	
	/**
	 * Finds the item with id "licCdTxtFld" and stores its trimmed text in cdCode; if no such item
	 * is found, the previous cdCode is returned, and a failed cast for an item is ignored.
	 */
	private String readCdCode(Displayable displayable) {
		LmForm cForm = (LmForm)displayable;
		for(int i = 0; i<cForm.size(); i++){
			try{
				final LmItem item = (LmItem) cForm.get(i);
				final String idString = item.getIdString();
				if("licCdTxtFld".equals(idString)){
					if(idString != null){
						cdCode = ((LmTextField)item).getString().trim();
					}
				}
			}catch(Exception e){

			}
		}
		return cdCode;
	}

	public final String getVersion() {
		return null;
	}
	
	public final void makePay(){
		showRegForm();
	}
}
