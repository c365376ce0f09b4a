/*
 * Shows an OK alert built from messages "122" and "225" and, only after showAndReadCommand
 * returns, asks the license manager midlet to destroy the app.
 */
package com.ellavik.main;

import com.ellavik.LicenseManagerIntf;
import com.ellavik.i18n.I18nSupport;
import com.ellavik.main.ui.AlertUtility;
import com.ellavik.ui.MicroUi;

/**
 * <code>DestroyAppNoticeThread</code> class to generate notice for App Destroyed
 */
final class DestroyAppNoticeThread extends Thread
{
   public final void run()
   {
      MicroUi.showAndReadCommand(AlertUtility.displayAlertWithOk(I18nSupport.getMessage("122"),
         I18nSupport.getMessage("225")));
      LicenseManagerIntf lmInt = ((LicenseManagerIntf) MicroUi.lmMidlet);
      lmInt._destroyApp();
   }

}
