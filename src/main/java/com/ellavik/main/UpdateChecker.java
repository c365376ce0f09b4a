/*
 * Starts an update through UpdateProtocol, using the update URL, RID and country code from the
 * config store. An update type of zero or less does nothing. A foreground update first asks the
 * user, and only then runs with the fixed type 136. A background update runs at once with the
 * caller's type.
 */
package com.ellavik.main;

import com.ellavik.drm.LmROIntf;
import com.ellavik.i18n.I18nSupport;
import com.ellavik.main.ui.AlertUtility;
import com.ellavik.ui.MicroUi;
import com.ellavik.util.DateFormatter;

import javax.microedition.lcdui.Command;

/**
 * This class is responsible to check for update
 *
 */
final class UpdateChecker {
	
	/**
	 * default constructor 
	 */
	public UpdateChecker() {
	}
	
	/**
	 * 
	 * @param updateType update type 
	 * @param isForegroundUpdate true if foreground update otherwise false
	 */
	public static void checkForUpdate(int updateType, boolean isForegroundUpdate) {
		if(updateType > 0)
		{
			LicenseStore configStore = LmController.getConfigReader();
			LmROIntf roObject = LmController.getLicenseManager().getDRMVerifier().getLicenseInfo();
			// The display is saved before any dialog so that setPreviousDisplay can restore it
			// before the update starts.
			MicroUi.saveCurrDispl();
			if(isForegroundUpdate)
			{
				// The day count between the subscription end date and the creation date is
				// inserted into message "141".
				long difference = DateFormatter.calculateDays(roObject.getSubsEDate(), roObject.getCreatedDate());
				Command selectedCmd = AlertUtility.displayAlertWithOkCancel(I18nSupport.getMessage("127"), I18nSupport.getMessage("141", new String []{String.valueOf(difference)}, null));
				// The choice is matched by comparing the command label with the text of message
				// "101"; any other choice skips the update.
				if(selectedCmd.getLabel().equals(I18nSupport.getMessage("101")))
				{
					MicroUi.setPreviousDisplay();
					UpdateProtocol lmUpdate = new UpdateProtocol(136, configStore.updateUrl, configStore.rid, 0, configStore.countryCode);
					lmUpdate.startUpdate();
				}
			}
			else
			{
					
				MicroUi.setPreviousDisplay();
				// No prompt is shown in the background case; the requested updateType is passed
				// straight to UpdateProtocol.
				UpdateProtocol lmUpdate = new UpdateProtocol(updateType, configStore.updateUrl, configStore.rid, 0, configStore.countryCode);
				lmUpdate.startUpdate();
			}
		}
	}
}
