/*
 * Builds the forms of an SMS payment: a confirmation form showing price, license name and pay-by
 * text, and waiting forms for one or several SMS sends. Commands on every form go to the Payment
 * passed in, while this object handles item changes and the agreement hyperlink. When the app
 * config has an agreement URL, the "123" command is added only while the agreement box is ticked,
 * and the link opens that URL through platformRequest; with no URL the command is there at once.
 * dispConfirmUI sets form, linkCommand and agreeCommand, so itemStateChanged and removeSelect need
 * it to have run first.
 */
package com.ellavik.main.ui;

import com.ellavik.PurchaseItem;
import com.ellavik.conf.LicenseType;
import com.ellavik.conf.LmAppConfigIntf;
import com.ellavik.i18n.I18nSupport;
import com.ellavik.main.LmController;
import com.ellavik.main.LmDataAccessIntf;
import com.ellavik.main.Payment;
import com.ellavik.main.PaymentManager;
import com.ellavik.ui.LmChoiceGroup;
import com.ellavik.ui.LmForm;
import com.ellavik.ui.LmGauge;
import com.ellavik.ui.LmItem;
import com.ellavik.ui.LmStringItem;
import com.ellavik.ui.MicroUi;
import com.ellavik.util.CurrencyFormatter;

import java.util.Timer;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.ItemStateListener;

public class PsmsUi implements ItemCommandListener, ItemStateListener
{
	/**
	 * payment receives the form commands; form, linkCommand and agreeCommand belong to the latest
	 * dispConfirmUI call.
	 */
	private Payment payment;
	private LmForm form;
	private Command linkCommand;
	private Command agreeCommand;
	
	public static Timer timer = null;
	
	public PsmsUi(Payment pay)
	{
		payment = pay;
	}
	
	public void dispConfirmUI()
	{
		LmDataAccessIntf lmDataAccessIntf = LmController.getLicenseManager();
		form = new LmForm( lmDataAccessIntf.getAppName() );
		
		agreeCommand = new Command(I18nSupport.getMessage( "123" ), Command.OK, 0);
		
		LmStringItem appNameItem = new LmStringItem( "", lmDataAccessIntf.getAppName() + "\n" );
		CurrencyFormatter objCurrencyFormatter = new CurrencyFormatter();
		LmStringItem priceItem = new LmStringItem( "",
				I18nSupport.getMessage("104", new String[]{objCurrencyFormatter.formatCurrWithOutConv(payment.getPayMode().getPrice(), null)}, null) + "\n" );
		
		LmStringItem strItmValLicName = new LmStringItem( "",
				I18nSupport.getMessage("106", new String[]{payment.getLicenseType().toString(false)}, null) + "\n" );
		LmStringItem payByItem = new LmStringItem( "",
				I18nSupport.getMessage("107", new String[]{I18nSupport.getMessage("3")}, null) + "\n" );

		form.append( appNameItem );
		form.append( priceItem );
		// License type id 3 gets no license-name line.
		if(payment.getLicenseType().getId() != 3)
		{
			form.append(strItmValLicName);
		}
		form.append( payByItem );

		form.append(" \n");
		form.append(" \n");
		LmChoiceGroup agreeChoice = new LmChoiceGroup("", Choice.MULTIPLE, new String[] { I18nSupport.getMessage("105") });
		// itemStateChanged recognises the agreement choice by this id.
		agreeChoice.setIdString("agrch");
		linkCommand = new Command(I18nSupport.getMessage("100"), Command.ITEM, 1);
		LmStringItem link = new LmStringItem("", I18nSupport.getMessage("118"), Item.HYPERLINK);
		link.setDefaultCommand(linkCommand);
		link.setItemCommandListener(this);
		// commandAction opens the agreement URL only for an item with this id.
		link.setIdString("hlink");
		
		LmStringItem agreementItem = new LmStringItem("", I18nSupport.getMessage("125") + "\n" );
		
		Command backCmd = new Command(I18nSupport.getMessage("103"), Command.BACK, 1); 
		Command exitCmd = new Command(I18nSupport.getMessage("135"), Command.EXIT, 0); 
		PurchaseItem[] items = lmDataAccessIntf.getAppConfig().getPurchaseItems( );
		LicenseType licType = lmDataAccessIntf.getAppConfig().getLicenseTypes()[ PaymentManager.getSelectedLicType() ];
	
		// A BACK command is offered when there are several purchase items or the selected license
		// type has several pay modes; otherwise the form gets EXIT.
		if ( items.length > 1 )
			form.addCommand( backCmd );
		else
		{
			if(licType.getPayModes().length > 1)
				form.addCommand( backCmd );
			else
				form.addCommand( exitCmd );
		}
		
		LmAppConfigIntf appConfig;
		// A null or whitespace-only agreement URL means no agreement step, so "123" is added right
		// away. Otherwise the link, agreement text and choice are appended, and the command waits
		// for itemStateChanged.
		if(((appConfig = lmDataAccessIntf.getAppConfig()).getAgreementUrl() == null) || "".equals(appConfig.getAgreementUrl().trim()))
		{
			form.addCommand(agreeCommand);
		}
		else
		{
			form.append(link);
			form.append("\n");
			form.append(agreementItem);
			form.append(" \n");
			form.append(agreeChoice);
			form.setItemStateListener(this);
		}
		// Form commands, including "123", go to the Payment; the link's item command is handled
		// here in commandAction.
		form.setCommandListener(payment);
		form.setIdString( "agrfrm" );
		MicroUi.setDisplay(form);
	}
	
	/**
	 * Shows a non-interactive gauge with maximum 30 and value 0 between messages "311", "304" and
	 * "302", with the commands from addSmsCommands handled by the Payment.
	 */
	public void dispSingleSMSUi()
	{
		LmForm objSMSForm;
		objSMSForm = new LmForm(LmController.getLicenseManager().getAppName());
		LmStringItem strItmPSMS1 = new LmStringItem("",I18nSupport.getMessage("311"));
		objSMSForm.append(strItmPSMS1);
		objSMSForm.append(new LmGauge(null, false, 30, 0)); 
		objSMSForm.append("\n");		
		LmStringItem strItmPSMS2 = new LmStringItem("",I18nSupport.getMessage("304"));
		objSMSForm.append(strItmPSMS2);
		objSMSForm.append("\n");
		LmStringItem strItmPSMS = new LmStringItem("",I18nSupport.getMessage("302"));
		objSMSForm.append(strItmPSMS);
		objSMSForm.setIdString("smsg");
		
		addSmsCommands(objSMSForm);
		objSMSForm.setCommandListener(payment);
		MicroUi.setDisplay(objSMSForm);
	}
	
	/**
	 * Gives both SMS forms the same CANCEL "102" and OK "308" commands.
	 */
	private static void addSmsCommands(LmForm form){
		Command cmdCancel = new Command(I18nSupport.getMessage("102"),Command.CANCEL,0);
		Command cmdCheckBal = new Command(I18nSupport.getMessage("308"),Command.OK,1);
		form.addCommand(cmdCancel);
		form.addCommand(cmdCheckBal);
	}
	
	/**
	 * strParams holds the send count, then the credit quantity; "301" and "303" get both, "305"
	 * only the quantity. displMultiSMSUi(2, 5) passes {"2","5"} and {"5"}.
	 */
	public void displMultiSMSUi(int smsSndCount,int credQty)
	{
		LmForm objSMSForm;
		objSMSForm = new LmForm(LmController.getLicenseManager().getAppName());
		String[] strParams = new String[2];
		strParams[0] = String.valueOf(smsSndCount);
		strParams[1] = String.valueOf(credQty);
		LmStringItem strItmPSMS1 = new LmStringItem(null,I18nSupport.getMessage("301", strParams, null));
		objSMSForm.setIdString("mmsg");
		objSMSForm.append(strItmPSMS1);
		objSMSForm.append(new LmGauge(null, false, 30, 0)); 
		objSMSForm.append("\n\r");
		
		LmStringItem strItmPSMS2 = new LmStringItem(null,I18nSupport.getMessage("305",new String[]{String.valueOf(credQty)}, null));
		objSMSForm.append(strItmPSMS2);
		
		objSMSForm.append("\n\r");		
		objSMSForm.append("\n");
		LmStringItem strItmPSMS = new LmStringItem(null,I18nSupport.getMessage("303", strParams, null));
		objSMSForm.append(strItmPSMS);
		addSmsCommands(objSMSForm);
		objSMSForm.setCommandListener(payment);
		MicroUi.setDisplay(objSMSForm);
	}
	
	/**
	 * item is cast to LmChoiceGroup and LmItem before its id is checked, so any item reported here
	 * must be both. Ticking "agrch" adds agreeCommand and unticking removes it, so "123" is
	 * present only while the box is ticked.
	 */
	public void itemStateChanged(Item item)
	{
		LmChoiceGroup agreeChoice;
		// The agreement choice has a single element, so a one-slot flag array covers it.
		boolean[] selectedFlags = new boolean[1];
		agreeChoice = (LmChoiceGroup) item;
		String idString = ((LmItem)item).getIdString();
		if( "agrch".equals( idString ) )		
		{
			agreeChoice.getSelectedFlags(selectedFlags);
			if (selectedFlags[0])
				form.addCommand(agreeCommand);
			else
				form.removeCommand(agreeCommand);
		}
	}
	
	public void commandAction(Command cmd, Item item)
	{
		String agreementUrl;
		if(((LmStringItem) item).getIdString().equals("hlink"))
		{
			try
			{
				LmAppConfigIntf appConfig = LmController.getLicenseManager().getAppConfig();
				agreementUrl = appConfig.getAgreementUrl();
					
				if(!agreementUrl.startsWith("http://") && !agreementUrl.startsWith("https://"))
					agreementUrl = "http://" + agreementUrl;
				MicroUi.lmMidlet.platformRequest(agreementUrl);
			}catch(Exception ce){
                            // Ignore failures to open the agreement link.
                        }
		             
		}
	}
	
	/**
	 * Ticks element 0 of the LmChoiceGroup at form position 9, so that position must hold one,
	 * then swaps linkCommand for agreeCommand; both commands come from dispConfirmUI.
	 */
	public void removeSelect(LmForm form)
	{
		LmChoiceGroup agreeChoice = (LmChoiceGroup) form.get(9);
		agreeChoice.setSelectedIndex(0,true);
		form.removeCommand(linkCommand);
		form.addCommand(agreeCommand);
	}
}
