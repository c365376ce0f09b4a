/*
 * Sends status 3 to the midlet through the licence manager interface, from its own thread.
 */
package com.ellavik.main;

import com.ellavik.LicenseManagerIntf;
import com.ellavik.ui.MicroUi;

final class InvalidContentStatusThread extends Thread
{
   public final void run()
   {
      LicenseManagerIntf lm = ((LicenseManagerIntf) MicroUi.lmMidlet);
      lm._notifyStatus(3);
   }
}
