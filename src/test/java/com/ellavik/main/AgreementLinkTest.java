package com.ellavik.main;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Handset;

import org.junit.Test;

/** Agreement link on the card payment's terms form: the terms URL goes to platformRequest. */
public class AgreementLinkTest {

    @Test
    public void termsLinkHandsTheTermsUrlToThePlatform() throws Exception {
        Servers.handset();
        Handset.press("Download");
        Handset.awaitScreen("Subscription");
        Handset.choose("Subscription");
        Servers.fill("Card number", "0000001234567897", "123", "12", Servers.NEXT_YEAR);
        Handset.press("Continue");
        Handset.awaitScreen("Please read the terms");
        Handset.click("Terms and conditions");
        assertEquals("http://www.example.com/terms", Handset.awaitUrl()); // config: www.example.com/terms
    }
}
