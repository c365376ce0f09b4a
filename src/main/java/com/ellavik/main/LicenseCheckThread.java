/*
 * Runs a license check for a LicenseGuard off the caller's thread: after promptUpdateOrPayment it
 * reads the current license info and, by mode, starts the payment flow or reports status 4, or for
 * mode 3 starts an ExpiryNotifier or shows an alert; other modes stop after the prompt.
 */
package com.ellavik.main;

import com.ellavik.LicenseManagerIntf;
import com.ellavik.drm.LmROIntf;
import com.ellavik.i18n.I18nSupport;
import com.ellavik.main.ui.AlertUtility;
import com.ellavik.ui.MicroUi;

final class LicenseCheckThread extends Thread
{
   private final int mode;
   private final LicenseGuard owner;

   LicenseCheckThread(LicenseGuard owner, int mode)
   {
      this.owner = owner;
      this.mode = mode;
   }

   public final void run()
   {
      LicenseGuard.promptUpdateOrPayment(owner);

      LmROIntf roh = LicenseGuard.getDrmManager(owner).getVerifier().getLicenseInfo();
      switch (mode)
      {
         case 1:
            // Valid means license info exists and checkLicense returns 1; modes 1 and 2 differ
            // only in the flag passed to startPaymentFlow.
            if ((roh == null) || (LicenseGuard.getDrmManager(owner).checkLicense() != 1))
            {
               owner.startPaymentFlow(true);
            }
            else
            {
               LicenseManagerIntf lm = ((LicenseManagerIntf) MicroUi.lmMidlet);
               lm._notifyStatus(4);
            }
            break;

         case 2:
            if ((roh == null) || (LicenseGuard.getDrmManager(owner).checkLicense() != 1))
            {
               owner.startPaymentFlow(false);
            }
            else
            {
               LicenseManagerIntf lm = ((LicenseManagerIntf) MicroUi.lmMidlet);
               lm._notifyStatus(4);
            }
            break;

         case 3:
            // Mode 3 also requires a subscription license; otherwise the current display is saved,
            // an OK alert with message "142" naming the app is awaited and the display restored.
            if ((roh != null)
                  && (LicenseGuard.getDrmManager(owner).checkLicense() == 1)
                  && (roh.getSubscription()))
            {
               ExpiryNotifier en = new ExpiryNotifier(this, roh);
               en.start();
            }
            else
            {
               MicroUi.saveCurrDispl();
               MicroUi.showAndWaitCommand(AlertUtility.displayAlertWithOk(I18nSupport.getMessage("127"),
                  I18nSupport.getMessage("142",
                     new String[] { LmController.getAppName() },
                     null)),
                  MicroUi.OK);
               MicroUi.setPreviousDisplay();
            }
            break;
      }
   }

   static LicenseGuard getOwner(LicenseCheckThread thread)
   {
      return thread.owner;
   }
}
