/*
 * Runs three pending-payment cases in order, each starting from the state the previous one left.
 * First, an SMS payment cancelled after its first message resumes at Download after a restart and
 * completes. Second, a fully sent SMS payment that still awaits its licence brings a continue
 * prompt. Third, an OXI operator-billing payment that awaits confirmation reopens its wait screen
 * at Download, where Cancel ends the MIDlet.
 */
package com.ellavik.main;

import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Handset;

import org.junit.Test;

import com.ellavik.LmWrapper;

/** A pending SMS payment comes back at the next feature request (Download). */
public class PendingPaymentTest {

    @Test
    public void unfinishedSmsPaymentResumesAndWaitingPaymentsShowPromptOrWaitAlert()
            throws Exception {
        Shop.start(null);
        Shop.pay("Full license", "SMS");
        Handset.awaitScreen("Sending SMS 1 of 3.");
        Handset.press("Send");
        Handset.awaitScreen("Sending SMS 2 of 3.");
        Handset.press("Cancel");
        Handset.awaitScreen("Do you really want to cancel the payment?");
        Handset.press("OK");
        // Confirming the cancel ends the MIDlet while the payment stays stored as unfinished.
        Handset.awaitEnd();

        // The record stores survive the restart, so the pending payment is still there when
        // Download is pressed.
        Handset.restart(); // started again: record stores kept, the config from its stored copy
        Handset.awaitScreen("Get free games");
        Handset.press("Download");
        // The send resumes at the second message; the first is not sent again.
        Handset.awaitScreen("Sending SMS 2 of 3.");
        Handset.press("Send");
        Handset.awaitScreen("Sending SMS 3 of 3.");
        // The sixth slash-separated field of the first SMS is the request part. The second SMS
        // must carry that same part after its own prefix, which ties both messages to one payment.
        String request = Shop.sms(0).split("/")[5];
        assertTrue(Shop.sms(1), Shop.sms(1).startsWith("sms://56768 GAME V1.5/0009/2/" + request));
        Handset.press("Send");
        Handset.awaitScreen("Thank you for your purchase.");
        Handset.press("OK");
        Handset.awaitScreen("Get free games");

        // all sent, the licence SMS still awaited
        Handset.press("Download");
        // With every message sent, Download asks whether to keep waiting instead of sending again.
        Handset.awaitScreen("A payment is still pending. Continue waiting?");
        Handset.press("Cancel");
        Handset.awaitScreen("Do you really want to cancel the payment?");
        Handset.press("OK");
        Handset.awaitScreen("Get free games");

        // an OXI payment awaiting its answer (an OXI payload needs an app id like ABC1234)
        new LmWrapper("001", "ABC1234", "Test App", Handset.midlet());
        Shop.load("/config.xml", "/operator.xml");
        Shop.pay("Full license", "Operator billing");
        Handset.awaitScreen("Press Accept to pay.");
        Handset.press("Accept");
        Handset.awaitScreen("Thank you for your purchase.");
        Handset.press("OK");
        Handset.awaitScreen("Waiting for payment confirmation...");
        // Cancel from the wait returns to the game list but leaves the payment pending, so the
        // next Download goes straight back to the wait screen.
        Handset.press("Cancel");
        Handset.awaitScreen("Get free games");
        Handset.press("Download");
        Handset.awaitScreen("Waiting for payment confirmation...");
        // Cancelling this second wait ends the MIDlet instead of returning to the game list.
        Handset.press("Cancel");
        Handset.awaitEnd();
    }
}
