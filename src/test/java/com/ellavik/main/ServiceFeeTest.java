/*
 * Pays a service fee for one content item. Content id 77 opens the on-demand type's SMS and card
 * modes, and the unknown id 5 brings an Invalid Content Id alert that leads back to the game list.
 */
package com.ellavik.main;

import javax.microedition.lcdui.Handset;

import org.junit.Test;

import com.ellavik.LmWrapper;

/** LmWrapper.payServiceFee pays for one content item. */
public class ServiceFeeTest {

    @Test
    public void contentIdOpensItsPayModesAndAnUnknownIdIsReported() throws Exception {
        LmWrapper wrapper = Shop.start("CONTENT_ID");
        wrapper.payServiceFee(77, "Level pack"); // the on-demand type with cid 77
        Handset.awaitScreen("SMS\nPrice: Rs. 5.00\n | Credit card\nPrice: Rs. 30.14\n [Back]");
        Handset.choose("Credit card");
        Handset.awaitScreen("Card number:");
        // This call is made while the card form is showing, and OK on its alert goes to the game
        // list, not back to the card form.
        wrapper.payServiceFee(5, "Level pack");
        Handset.awaitScreen("Invalid Content Id");
        Handset.press("OK");
        Handset.awaitScreen("Get free games");
    }
}
