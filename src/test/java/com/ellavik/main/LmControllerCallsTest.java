/*
 * Calls LmController directly on the README handset. Before any config is loaded, it reads the
 * default licence info and gets no purchase items. After loading, it maps each item to its licence
 * type id. It then sets app-specific data and checks that this data closes the first SMS of an SMS
 * payment.
 */
package com.ellavik.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Handset;

import org.junit.Test;

import com.ellavik.LicenseInfo;
import com.ellavik.PurchaseItem;
import com.ellavik.conf.LicenseType;

/**
 * The other public LmController calls: getLicenseInfo without a licence, getPurchaseItems without
 * and with a config, and setAppSpecificData, whose text ends the SMS v1 request.
 */
public class LmControllerCallsTest {

    @Test
    public void licenceInfoPurchaseItemsAndAppSpecificData() throws Exception {
        // Shop.start is not used here, so no config is loaded yet and getPurchaseItems gives null.
        Handset.startReadmeHandset();
        LmController lm = new LmController();
        LicenseInfo none = lm.getLicenseInfo();
        assertEquals(15, none.getLicenseType());
        assertEquals("CONTENT_ID", none.getAID());
        assertEquals("001", none.getDeveloperID());
        assertNull(lm.getPurchaseItems());

        Shop.load("/config.xml", "/operator.xml");
        PurchaseItem[] items = lm.getPurchaseItems();
        LicenseType[] types = LmController.getAppConfig().getLicenseTypes();
        StringBuffer ids = new StringBuffer();
        // getItemId indexes the config's licence-type array, and the type's own id is what is
        // printed, so id 100 can come from a later index.
        for (int i = 0; i < items.length; i++)
            ids.append(types[items[i].getItemId()].getId()).append(' ');
        assertEquals("on-demand type 3 is not offered", "0 2 4 100 ", ids.toString());

        lm.setAppSpecificData("level7");
        Shop.pay("Full license", "SMS");
        Handset.awaitScreen("Press Send to send SMS 1 of 3.");
        Handset.press("Send");
        String sms = Shop.sms(0);
        // The first SMS begins with the shortcode and keyword, and its last slash-separated field
        // is the text passed to setAppSpecificData.
        assertTrue(sms, sms.startsWith("sms://56767 GAME V1.5/") && sms.endsWith("/level7"));
    }
}
