/*
 * Runs on its own thread to show the license's day count and expiry date in an OK/Cancel alert.
 * When the user picks OK and license records are stored, it starts an update using the stored
 * update URL, rid and country code.
 */
package com.ellavik.main;

import com.ellavik.drm.LmROIntf;
import com.ellavik.i18n.I18nSupport;
import com.ellavik.main.ui.AlertUtility;
import com.ellavik.ui.MicroUi;
import com.ellavik.util.DateFormatter;

import java.util.Date;

import javax.microedition.lcdui.Command;

final class ExpiryNotifier extends Thread {
  private final LmROIntf license;
  /** Owning LicenseCheckThread instance. */
  private final LicenseCheckThread owner;

  ExpiryNotifier(LicenseCheckThread owner, LmROIntf license) {

    this.owner = owner;
    this.license = license;

  }

  public final void run() {

    DateFormatter.calculateDays(license.getExpiryDate(), license.getCreatedDate());
    String licenseDays = I18nSupport.getMessage("147",
        new String[] { String.valueOf(license.getLicDays()) }, null);
    String arg;
    // Message "143" is filled with the formatted day-count message and the expiry date rendered as
    // a Date string.
    arg = I18nSupport.getMessage("143", new String[] { licenseDays,
        String.valueOf(new Date(license.getExpiryDate())) }, null);
    Command buttonId;
    buttonId = AlertUtility.displayAlertWithOkCancel(null, arg);
    if (buttonId == MicroUi.OK) {
      LicenseStore settings = LicenseGuard.getSettingsFrom(LicenseCheckThread.getOwner(owner));
      if (settings.hasStoredRecords) {
        // Each argument is fetched through the same owner's settings, so all of them come from one
        // LicenseStore.
        UpdateProtocol update = new UpdateProtocol(4296,
            LicenseGuard.getSettingsFrom(LicenseCheckThread.getOwner(owner)).updateUrl,
            LicenseGuard.getSettingsFrom(LicenseCheckThread.getOwner(owner)).rid, 0,
            LicenseGuard.getSettingsFrom(LicenseCheckThread.getOwner(owner)).countryCode);
        update.startUpdate();
      }
    }
  }
}
