package com.ellavik.main;

import com.ellavik.ui.MicroUi;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

/**
 * CancelCommandListener: this class is used for setting the previous display if cancel command is pressed.
 * 
 */
final class CancelCommandListener implements CommandListener {
	/**
	 * Compares by reference, so only the shared MicroUi.CANCEL instance goes back; every other
	 * command is ignored.
	 */
	public final void commandAction(Command c, Displayable d) {
		if (c == MicroUi.CANCEL) {
			MicroUi.setPreviousDisplay();
		}
	}
}
