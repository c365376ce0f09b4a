/*
 * Handles the commands of a payment prompt for a PaymentPromptListener and reaches the prompt's
 * thread through that listener's parent. Commands other than OK and CANCEL are ignored.
 */
package com.ellavik.main;

import com.ellavik.LicenseManagerIntf;
import com.ellavik.ui.MicroUi;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

/**
 * On OK, resets the pending licence on the prompt's port and restarts. On CANCEL, reports status 5.
 */
final class OkCancelListener implements CommandListener {
    private final PaymentPromptListener owner;


    OkCancelListener(final PaymentPromptListener paymentPromptListener) {
        this.owner = paymentPromptListener;
    }

    public final void commandAction(final Command command, final Displayable displayable) {
        if (command == MicroUi.OK) {
            // The licence owner and the port both come from the same parent thread. The reset is
            // done before the midlet is restarted.
            PaymentPromptThread.ownerOf(PaymentPromptListener.parentOf(this.owner))
                    .resetLicense(PaymentPromptThread.smsPortOf(PaymentPromptListener.parentOf(this.owner)));
            ((LicenseManagerIntf) MicroUi.lmMidlet)._startApp();
        } else if (command == MicroUi.CANCEL) {
            ((LicenseManagerIntf) MicroUi.lmMidlet)._notifyStatus(5);
        }
    }
}
