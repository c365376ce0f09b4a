package com.ellavik.main;

final class RecordSaveThread extends Thread
{
   private final LicenseGuard owner;

   RecordSaveThread(LicenseGuard owner)
   {
      this.owner = owner;
   }

   public final void run()
   {
      UpdateChecker updChkr = new UpdateChecker();
      UpdateChecker.checkForUpdate(LicenseGuard.pendingLicenseTypeOf(owner), LicenseGuard.trialStartedOf(owner));
   }
}
