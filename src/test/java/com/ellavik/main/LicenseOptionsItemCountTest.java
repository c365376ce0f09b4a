package com.ellavik.main;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Handset;
import javax.microedition.lcdui.List;

import org.junit.Test;

/** Licence options, item counts: one purchase item skips the list; none ends the app after an alert. */
public class LicenseOptionsItemCountTest {

    @Test
    public void oneItemGoesToItsPayModesAndNoItemEndsTheApp() throws Exception {
        Shop.start(null);
        // config-one: the content type (never offered) sorts first, the full licence second
        Shop.load("/config-one.xml", "/operator.xml");
        Handset.press("Download");
        List modes = (List) Handset.awaitScreen("Credit card");
        assertEquals("SMS\nPrice: Rs. 5.00\n", modes.getString(0));
        assertEquals("Credit card\nPrice: Rs. 122.39\n", modes.getString(1));
        Handset.choose("SMS");
        Handset.awaitScreen("One SMS will be sent.");
        Handset.press("Cancel");
        Handset.awaitScreen("Get free games");

        Shop.load("/config-none.xml", "/operator.xml");
        Handset.press("Download");
        Handset.awaitScreen("No license options are available. The application will close.");
        Handset.press("OK");
        Handset.awaitEnd();
    }
}
