/*
 * Runs on its own thread, showing an OK alert built from messages 122 and 317 before starting the
 * midlet.
 */
package com.ellavik.main;

import com.ellavik.LicenseManagerIntf;
import com.ellavik.i18n.I18nSupport;
import com.ellavik.main.ui.AlertUtility;
import com.ellavik.ui.MicroUi;

final class SmsSetupNoticeThread extends Thread
{
   public final void run()
   {
      MicroUi.blockAndReadCommand(AlertUtility.displayAlertWithOk(I18nSupport.getMessage("122"),
         I18nSupport.getMessage("317")));
      LicenseManagerIntf lm = (LicenseManagerIntf) MicroUi.lmMidlet;
      // Reached only after blockAndReadCommand returns.
      lm._startApp();
   }
}
