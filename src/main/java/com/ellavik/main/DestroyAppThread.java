package com.ellavik.main;

import com.ellavik.LicenseManagerIntf;
import com.ellavik.ui.MicroUi;

final class DestroyAppThread extends Thread
{
   public final void run()
   {
      // Destroy App
      LicenseManagerIntf lmInt = ((LicenseManagerIntf) MicroUi.lmMidlet);
      lmInt._destroyApp();
   }
}
