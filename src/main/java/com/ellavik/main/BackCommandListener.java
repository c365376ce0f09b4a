/*
 * Goes back to the saved previous display only when the invoked command's label equals localized
 * message "101"; any other command is ignored.
 */
package com.ellavik.main;

import com.ellavik.i18n.I18nSupport;
import com.ellavik.ui.MicroUi;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

final class BackCommandListener implements CommandListener
{
   public final void commandAction(Command c, Displayable d)
   {
      if (I18nSupport.getMessage("101").equals(c.getLabel()))
      {
         MicroUi.setPreviousDisplay();
      }
   }
}
