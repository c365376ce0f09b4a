/*
 * Drives a premium-SMS purchase on the emulated handset: each of the three messages waits for a
 * Send press, and after the first one the test checks the SMS text and the record stores written
 * so far. It then cancels, resumes the same step and finishes, checking that the later messages
 * carry the first one's request and device key. Last, it loads a config without operator info and
 * checks that SMS is refused.
 */
package com.ellavik.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.microedition.lcdui.Handset;

import org.junit.Test;

import com.ellavik.db.DBStore;

/** Premium-SMS payment (SmsPayment, PsmsUi), three SMS to the operator's short codes. */
public class SmsPaymentTest {

    @Test
    public void smsAreSentOneByOneWithProgressKeptAndCancelAsksFirst() throws Exception {
        Shop.start(null);
        Shop.pay("Full license", "SMS");
        Handset.awaitScreen("Sending SMS 1 of 3.");
        Handset.press("Send");
        Handset.awaitScreen("Sending SMS 2 of 3.");
        // keyword V1.5/build/n/request/aid/rid/device key/type/SMS price/total/IMEI/IMSI/platform/
        // port/length/content
        Matcher m = Pattern.compile("sms://56767 GAME V1\\.5/0009/1/([0-9a-f]+)/CON/TENT_ID/001/"
                + "([0-9a-f]+)/2/300/500/356938035643809/404450123456789/32/50000/0/0")
                .matcher(Shop.sms(0));
        assertTrue(Shop.sms(0), m.matches());
        String request = m.group(1);
        // The request field is a millisecond clock value in hex, so parsed back it must lie within
        // the last minute.
        assertTrue(System.currentTimeMillis() - Long.parseLong(request, 16) < 60000);
        // Gives the payment code time to write its record stores before they are read.
        Shop.sleep(300);
        assertEquals(Arrays.asList("50000", "3", "3", "false", "false", "3", request, "2"),
                records("lmpr"));
        // Only the first two progress fields are compared; after the third SMS the same pair reads
        // 3 and 3.
        assertEquals(Arrays.asList("1", "3"), records(SmsProgressStore.STORE_NAME).subList(0, 2));
        assertEquals(Arrays.asList("1", "0", m.group(2)), records("mctr"));
        assertEquals("null", records("lmCONTENT_ID001t").get(1)); // temporary rights object

        // Cancel asks first rather than dropping the payment, and Resume returns to SMS 2, so no
        // message is repeated or skipped.
        Handset.press("Cancel");
        Handset.awaitScreen("cancel the payment?\n\nMessages already sent will be charged.");
        Handset.press("Resume");
        Handset.awaitScreen("Sending SMS 2 of 3.");
        Handset.press("Send");
        Handset.awaitScreen("Sending SMS 3 of 3.");
        Handset.press("Send");
        Handset.awaitScreen("Thank you for your purchase.");
        // Later messages go to another short code with another price field but keep the first
        // message's request and device key, which ties all three to one purchase.
        assertTrue(Shop.sms(1).startsWith("sms://56768 GAME V1.5/0009/2/" + request
                + "/CON/TENT_ID/001/" + m.group(2) + "/2/100/500/"));
        assertTrue(Shop.sms(2).startsWith("sms://56768 GAME V1.5/0009/3/" + request + "/"));
        assertEquals(Arrays.asList("3", "3"), records(SmsProgressStore.STORE_NAME).subList(0, 2));
        Handset.press("OK");
        Handset.awaitScreen("Get free games");

        // Without operator info the SMS row is still listed, but choosing it shows the
        // not-available message.
        Shop.load("/config.xml", null); // no operator info for this handset
        new LmController().processPayment(1);
        Handset.awaitScreen("Credit card\n");
        Handset.choose("SMS");
        Handset.awaitScreen("SMS payment is not available.");
    }

    /**
     * Lists a store's records as strings so that a whole store can be compared with assertEquals.
     */
    private static java.util.List<String> records(String store) {
        return Arrays.asList(new DBStore(store).getRecords());
    }
}
