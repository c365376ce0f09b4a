package com.ellavik.main;

import com.ellavik.LicenseManagerIntf;
import com.ellavik.ui.MicroUi;

/**
 * Helper thread that starts the target MIDlet via LicenseManagerIntf.
 */
final class AppStarter extends Thread {
  /**
   * Calls the MIDlet's _startApp on this separate thread.
   */
  public final void run() {
    ((LicenseManagerIntf) MicroUi.lmMidlet)._startApp();
  }
}
