/*
 * Runs UpdateChecker.checkForUpdate on its own thread with the owner's pending licence type and
 * trial-started value.
 */
package com.ellavik.main;

final class UpdateCheckThread extends Thread
{
   private final LicenseGuard owner;

   UpdateCheckThread(LicenseGuard owner)
   {
      this.owner = owner;
   }

   public final void run()
   {
      UpdateChecker.checkForUpdate(LicenseGuard.pendingLicenseTypeOf(owner), LicenseGuard.trialStartedOf(owner));
   }
}
