/*
 * Lets the user pick how to pay for a license type and passes the choice to PaymentManager.
 * displayPayModes reads the license type's pay modes and either pays at once, opens the OXI
 * instrument list, or shows a list of the modes that pass the device and operator checks, with
 * this object as listener. commandAction turns the chosen entry back into a pay-mode array index,
 * saves it as the selected pay mode, then calls makePayment or showOxiCash. The selected license
 * type and displayed-mode count kept in PaymentManager are read again by OxiInstrumentListListener
 * to decide where its back command leads.
 */
package com.ellavik.main.ui;

import com.ellavik.PurchaseItem;
import com.ellavik.adapter.DeviceAdapterFactory;
import com.ellavik.adapter.DeviceCapabilityIntf;
import com.ellavik.conf.LicenseType;
import com.ellavik.conf.LmOprInfoIntf;
import com.ellavik.conf.PayMode;
import com.ellavik.i18n.I18nSupport;
import com.ellavik.main.LmController;
import com.ellavik.main.LmDataAccessIntf;
import com.ellavik.main.PaymentManager;
import com.ellavik.ui.LmList;
import com.ellavik.ui.MicroUi;
import com.ellavik.util.CurrencyFormatter;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

public class PaymentOptionsUi implements CommandListener
{

	/**
	 * selectedLicType indexes the app config's license types and must be in range. The selected
	 * pay mode saved in PaymentManager is an index into payModes, not a pay-mode id, and the
	 * displayed count is set only when the list-building path runs.
	 */
	public void displayPayModes(int selectedLicType)
	{
		Command selectCmd;
		Command backCmd;
		Command exitCmd;
		LmList payModeList;
		
		String[] lstLabels;
		int[] lstIds;
		int selIndex = 0;

		LmDataAccessIntf lmDataAccessIntf = LmController.getLicenseManager();
		LmOprInfoIntf lmOprInfoIntf = lmDataAccessIntf.getOprInfo();
		LicenseType licType = lmDataAccessIntf.getAppConfig().getLicenseTypes()[selectedLicType];
		PayMode[] payModes = licType.getPayModes();
		// With no pay modes configured, index 0 is selected and payment starts without any screen.
		if (payModes == null)
		{
			PaymentManager.setSelectedPayMode(0);
			PaymentManager.makePayment();
			return;
		}
		
		DeviceCapabilityIntf deviceCapability = DeviceAdapterFactory.getDeviceCapabilityDetector();
		payModeList = new LmList(lmDataAccessIntf.getAppName(), Choice.IMPLICIT);

		// At most one pay mode, for a license type other than id 3, shows no list. An empty array
		// also enters here and, since the id 21 test needs a length above 0, it is paid with index
		// 0.
		if ((payModes.length <= 1) && (licType.getId() != 3))
		{
		// Only one payMode available
		if (((lmDataAccessIntf.getOprInfo() != null && lmOprInfoIntf.isOxiEnable()) && payModes.length > 0)
			&& payModes[0].getId() == 21)
		{
			PaymentManager.setSelectedPayMode(0);
			showOxiCash();
		}
		else
		{
			if (licType.getId() != 3)
			{
				PaymentManager.setSelectedPayMode(0);
				PaymentManager.makePayment();
			}
		}
		return;
		}

		// Each label is the mode's own message plus message "104" filled with its formatted price.
		// A mode left unlabelled stays null and is dropped below, while lstIds keeps the array
		// index so the list value maps back into payModes.
		CurrencyFormatter objCurrencyFormatter = new CurrencyFormatter();
		lstLabels = new String[payModes.length];
		lstIds = new int[payModes.length];
		for (int i = 0; i < payModes.length; i++)
		{
		    try{
		    	// Id 3 is listed only on a device reporting WMA, and never for license type id 0
		    	// when it is a subscription.
		    	if (payModes[i].getId() == 3)
		    	{
		    		if ((deviceCapability.hasWMA()) 
                            && (!(licType.getId() == 0 && licType.isSubscription())))
		    		{
		    			lstLabels[i] = I18nSupport.getMessage(String.valueOf(payModes[i].getId())) + "\n"
		    			+ I18nSupport.getMessage("104", new String[]{objCurrencyFormatter.formatCurrWithOutConv(payModes[i].getPrice(),null)}, null) + "\n";	    		
		    			lstIds[i] = i;
		    			if (payModes[i].isSelected())
		    				selIndex = i;
		    		}
		    	}
		    	else if ((payModes[i].getId() == 21) 
	    				|| (payModes[i].getId() == 20))
		    	{
		    		// Display OXI Payment options only if Device appear WMA.
		    	    if (deviceCapability.hasWMA() 
		    	    		&& (lmDataAccessIntf.getOprInfo() != null) && lmOprInfoIntf.isOxiEnable()) 
		    	    {
		    	    	lstLabels[i] = I18nSupport.getMessage(String.valueOf(payModes[i].getId())) + "\n"
		    	    			+ I18nSupport.getMessage("104", new String[]{objCurrencyFormatter.formatCurrency(payModes[i].getPrice(), null, null)}, null) + "\n";
	    				lstIds[i] = i;
		    	    	if(payModes[i].isSelected())
		    	    		selIndex = i;
		    	    }
		    	}
		    	else if(payModes[i].getId() == 4 && payModes[i].isBasePrice())
		    	{		    		
	    			lstLabels[i] = I18nSupport.getMessage(String.valueOf(payModes[i].getId())) + "\n"
	    			+ I18nSupport.getMessage("104", new String[]{objCurrencyFormatter.formatCurrency(payModes[i].getPrice(), null, null)}, null) + "\n";	    		
	    			lstIds[i] = i;
	    			if(payModes[i].isSelected())
	    				selIndex = i;
		    	}
		    	else
		    	{
		    		lstLabels[i] = I18nSupport.getMessage(String.valueOf(payModes[i].getId())) + "\n"
		    				+ I18nSupport.getMessage("104", new String[]{objCurrencyFormatter.formatCurrWithOutConv(payModes[i].getPrice(),null)}, null) + "\n";	    		
		    		lstIds[i] = i;
		    		if(payModes[i].isSelected())
		    			selIndex = i;
		    	}
		    } catch(Exception e){
		    	// Skip this pay mode if its label cannot be built.
		    }
		}
        
		// selectedVal ends as the array index of the last shown entry, which is used only when
		// exactly one is shown: labels {null, "a", null} append one entry with value "1", giving
		// count 1 and selectedVal 1.
		int selectedVal = -1;
		int displayPayModeCount = 0;
		for (int i = 0; i < lstLabels.length; i++)
		{
			if( lstLabels[ i ] != null )
			{
				payModeList.append( lstLabels[ i ], String.valueOf( lstIds[ i ] ), null );
				// selIndex is an array index, so preselection happens when that entry is appended,
				// at list position size()-1; if that mode was filtered out, nothing is
				// preselected.
				if( selIndex == i )
					 payModeList.setSelectedIndex( payModeList.size() - 1, true );
	
				selectedVal = lstIds[ i ];
				displayPayModeCount ++;
			}
		}  
        
		// A single visible option, on any license type but id 3, is paid at once without showing
		// the list; OXI (id 21) first opens its own screens.
		if( displayPayModeCount == 1 && selectedVal != -1 && licType.getId() != 3)
		{
			PaymentManager.setSelectedPayMode( selectedVal );
			PaymentManager.setDispPayModeCount( displayPayModeCount );
			if( payModes[ selectedVal ].getId() == 21 )
				showOxiCash();
			else
				PaymentManager.makePayment();
		}
		else
		{
			backCmd = new Command(I18nSupport.getMessage("103"), Command.BACK, 1);
			selectCmd = new Command(I18nSupport.getMessage("100"), Command.OK, 2);
			exitCmd = new Command(I18nSupport.getMessage("135"), Command.EXIT, 0);

			// With more than one purchase item the list gets the BACK command "103", otherwise the
			// EXIT command "135".
			if (lmDataAccessIntf.getAppConfig().getPurchaseItems().length > 1)
				payModeList.addCommand(backCmd);
			else
				payModeList.addCommand(exitCmd);

			payModeList.setSelectCommand(selectCmd);
			PaymentManager.setDispPayModeCount( displayPayModeCount );

			// Selections on the list arrive in this object's commandAction.
			payModeList.setCommandListener(this);
			MicroUi.setDisplay(payModeList);
		}
	}


	/**
	 * The entry's value string is the payModes index stored at append time, parsed back to an int.
	 * A SCREEN-type command is handled like the "100" command.
	 */
	public void commandAction(Command c, Displayable d)
	{
		if (I18nSupport.getMessage("100").equals(c.getLabel())
				|| c.getCommandType() == Command.SCREEN)
		{
			if (LmController.getLicenseManager().getAppConfig().getLicenseTypes()[PaymentManager
					.getSelectedLicType()].getPayMode(Integer
					.parseInt(((LmList) d).selectedValue())).getId() == 21)
			{
				PaymentManager.setSelectedPayMode(Integer
						.parseInt(((LmList) d).selectedValue()));
				showOxiCash();
			}
			else
			{
				PaymentManager.setSelectedPayMode(Integer
						.parseInt(((LmList) d).selectedValue()));
				PaymentManager.makePayment();
			}
		}
		else if (I18nSupport.getMessage("103").equals(c.getLabel()))
		{
			// Unlike the OXI list's back handling, this always returns to the license options.
			PaymentManager.displayLicOptions();
		}
		else if (I18nSupport.getMessage("135").equals(c.getLabel()))
		{
			new DestroyAppThread().start();			
		}
	}

	/*
	 * Function to show OXi payment instruments
	 */
	public void showOxiCash()
	{
		LmList instrumentList = OxiCashUi.createInstrumentList();
		Command cmdSelect = new Command(I18nSupport.getMessage("100"),
				Command.OK, 1);
		PurchaseItem[] items = LmController.getLicenseManager().getAppConfig()
				.getPurchaseItems();
		PayMode[] payModes = LmController.getLicenseManager().getAppConfig()
				.getLicenseTypes()[PaymentManager.getSelectedLicType()].getPayModes();

		if (items.length > 1 || payModes.length > 1)
			instrumentList.addCommand(new Command(I18nSupport.getMessage("103"),
					Command.BACK, 0));
		else
			instrumentList.addCommand(new Command(I18nSupport.getMessage("135"), Command.EXIT, 0));

		instrumentList.setSelectCommand(cmdSelect);
		instrumentList.setCommandListener(new OxiInstrumentListListener(this));
		MicroUi.setDisplay(instrumentList);
	}
}
