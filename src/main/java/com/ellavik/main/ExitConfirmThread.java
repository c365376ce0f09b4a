/*
 * Asks the user to confirm closing the application. It shows a form with two messages separated by
 * a blank line, plus a cancel command and OK, and destroys the midlet only when OK is chosen.
 */
package com.ellavik.main;

import com.ellavik.LicenseManagerIntf;
import com.ellavik.i18n.I18nSupport;
import com.ellavik.ui.LmForm;
import com.ellavik.ui.MicroUi;

import javax.microedition.lcdui.Command;

/**
 * This class is responsible for take confirmation from user to close application
 *
 */
final class ExitConfirmThread extends Thread {

	/* (non-Javadoc)
	 * @see java.lang.Thread#run()
	 */
	public final void run() {
		// Saves the screen that is current before the form replaces it.
		MicroUi.saveCurrDispl();
		StringBuffer messageText = new StringBuffer();
		messageText.append(I18nSupport.getMessage("306"));
		messageText.append("\n");
		messageText.append("\n");
		messageText.append(I18nSupport.getMessage("307"));
		
		LmForm form = new LmForm("");
		form.append(messageText.toString());
		Command cmdCancel = new Command(I18nSupport.getMessage("310"), Command.BACK, 1);
		form.addCommand(cmdCancel);
		form.addCommand(MicroUi.OK);
		Command selectedCommand = MicroUi.showAndReadCommand(form);
		// Any other command, including cancel, leaves the application running.
		if(selectedCommand.equals(MicroUi.OK))
		{
			((LicenseManagerIntf)MicroUi.lmMidlet)._destroyApp();
		}
	}
}
