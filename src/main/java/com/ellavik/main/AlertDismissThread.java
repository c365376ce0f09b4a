/*
 * Shows an alert on its own thread, then clears the shared OxiSmsPayment active flag, cancels the
 * shared timeout timer and reports status 6 to the license manager midlet when the owner's step is
 * 1, otherwise 5.
 */
package com.ellavik.main;

import com.ellavik.LicenseManagerIntf;
import com.ellavik.ui.LmAlert;
import com.ellavik.ui.MicroUi;

final class AlertDismissThread extends Thread
{
   private final LmAlert alert;
   private final OxiSmsPayment owner;

   AlertDismissThread(OxiSmsPayment owner, LmAlert alert)
   {
      this.owner = owner;
      this.alert = alert;
   }

   public final void run()
   {
      MicroUi.showAndReadCommand(alert);
      OxiSmsPayment.active = false;
      OxiSmsPayment.timeoutTimer.cancel();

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
