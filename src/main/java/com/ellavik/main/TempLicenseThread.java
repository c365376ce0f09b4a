/*
 * Asks the controller's DRM verifier, on a separate thread, for a temporary rights object from the
 * source's license type id, length and request id.
 */
package com.ellavik.main;

import com.ellavik.drm.LmDrmVerifierIntf;

final class TempLicenseThread extends Thread
{
   private final SmsPayment source;

   TempLicenseThread(SmsPayment source)
   {
      this.source = source;
   }

   public final void run()
   {
      LmDrmVerifierIntf drmVerifier = LmController.getDrmVerifier();
      drmVerifier.generateTempRO(source.licenseType.getId(), source.licenseType.getLicLength(),
         source.requestId);
   }
}
