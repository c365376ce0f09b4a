/*
 * Timer task for OxiSmsPayment: if the payment is still active when it fires, it restores the
 * previous display, shows an OK alert whose text depends on the payment mode, then reports status
 * 6 to the midlet when the owner's step is 1, else 5.
 */
package com.ellavik.main;

import com.ellavik.LicenseManagerIntf;
import com.ellavik.i18n.I18nSupport;
import com.ellavik.main.ui.AlertUtility;
import com.ellavik.ui.MicroUi;

import java.util.TimerTask;

final class ExpiryNoticeTask extends TimerTask
{
   private final OxiSmsPayment owner;

   ExpiryNoticeTask(OxiSmsPayment owner)
   {
      this.owner = owner;
   }

   public final void run()
   {
      if (OxiSmsPayment.active)
      {
         MicroUi.setPreviousDisplay();
         // Mode ids other than 20 and 21 leave the message empty.
         String msg = "";
         if (owner.payMode.getId() == 20)
         {
            msg =
               I18nSupport.getMessage("414") + " "
                  + I18nSupport.getMessage("402");
         }
         else if (owner.payMode.getId() == 21)
         {
            msg =
               I18nSupport.getMessage("414") + " "
                  + I18nSupport.getMessage("443");
         }
         MicroUi.showAndReadCommand(AlertUtility.displayAlertWithOk(I18nSupport.getMessage("122"),
            msg));

         if (owner.step == 1)
         {
            LicenseManagerIntf lm = ((LicenseManagerIntf) MicroUi.lmMidlet);
            lm._notifyStatus(6);
         }
         else
         {
            LicenseManagerIntf lm = ((LicenseManagerIntf) MicroUi.lmMidlet);
            lm._notifyStatus(5);
         }
      }
   }
}
