package com.ellavik.main;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Handset;

import org.junit.Test;

import standin.LmServers;

/** Card payment at a fixed price: the gateway is sent the price the card form shows. */
public class CardFixedPriceTest {

    @Test
    public void fixedCardPriceIsSentAsShown() throws Exception {
        Servers.start();
        Shop.pay("Full license", "Credit card"); // fixed price INR 4900 (fp 1)
        Servers.fill("Card number", "0000001234567897", "123", "07", Servers.NEXT_YEAR);
        Servers.agree();
        Handset.awaitScreen("Price: Rs. 49.00"); // the terms form
        Handset.press("Accept");
        LmServers.Request pay = LmServers.take();
        assertEquals("49.00 INR 2", pay.get("price") + " " + pay.get("currency") + " " + pay.get("license_type"));
        Handset.awaitScreen("Payment declined.");
    }
}
