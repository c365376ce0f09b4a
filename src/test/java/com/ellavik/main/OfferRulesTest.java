package com.ellavik.main;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Handset;
import javax.microedition.lcdui.List;

import org.junit.BeforeClass;
import org.junit.Test;

import com.ellavik.PurchaseItem;
import com.ellavik.conf.Currency;
import com.ellavik.conf.LicenseType;
import com.ellavik.conf.PayMode;
import com.ellavik.util.CurrencyFormatter;

/** Rules: prices in the config's currency, which purchase items and pay modes are offered. */
public class OfferRulesTest {

    @BeforeClass
    public static void start() throws Exception {
        Shop.start(null);
    }

    @Test
    public void pricesConvertFromEuroAndFormatInTheCountrysCurrency() throws Exception {
        Shop.load("/config.xml", "/operator.xml");
        CurrencyFormatter f = new CurrencyFormatter();
        assertEquals("Rs. 122.39", f.formatCurrency("199", null, null)); // 1.99 x 61.50, rounded
        assertEquals("INR 122,39", f.formatCurrency("199", "INR", ","));
        assertEquals("122.39", f.formatCurrency("199")); // for the payment gateway
        assertEquals("Rs. 49.00", f.formatCurrWithOutConv("4900", null));
        assertEquals("Rs. 0.05", f.formatCurrWithOutConv("5", null));
        Currency euro = new Currency("EUR", "EUR", 2, "100");
        assertEquals("EUR 12,05", f.formatCurrencyValue(12, 5, ",", euro));
    }

    @Test
    public void purchaseItemsLeaveOutContentFreeAndUsedOrAotaTrialTypes() throws Exception {
        Shop.load("/config.xml", "/operator.xml");
        assertItems("0 2 4 100"); // never 3 (content)
        LicenseAppConfig c = (LicenseAppConfig) LmController.getAppConfig();
        c.getLicenseTypes()[3].setServerBased(true);
        assertItems("0 2 4 100");
        c.getLicenseTypeBasicInfo().setAOTA(1); // server trial comes over the air instead
        assertItems("0 2 100");
        c.getLicenseTypes()[0].getPayModes()[0].setBasePrice("0"); // nothing to pay: not sold
        assertItems("2 100");
    }

    @Test
    public void smsModeWithoutOperatorPriceDoesNotMakeATypeFree() throws Exception {
        Shop.load("/config.xml", null); // no operator section: the SMS price category is not in force
        assertItems("0 2 4 100");
        assertEquals("Rs. 49.00", ((LicenseAppConfig) LmController.getAppConfig()).getLicTypeById(2).getItemPrice()); // the card's
        Shop.load("/config.xml", "/operator.xml");
        assertEquals("Rs. 5.00", ((LicenseAppConfig) LmController.getAppConfig()).getLicTypeById(2).getItemPrice()); // the SMS's
    }

    @Test
    public void subscriptionIsPricedByAPayModeItsListOffers() throws Exception {
        Shop.load("/config.xml", "/operator.xml");
        LicenseType subscription = LmController.getAppConfig().getLicenseTypes()[0];
        PayMode card = subscription.getPayModes()[0];
        subscription.setPayModes(new PayMode[] { sms(), card });
        assertEquals("Rs. 60.89", subscription.getItemPrice()); // the card's: SMS is never listed here
        subscription.setPayModes(new PayMode[] { sms() }); // paid at once without the list
        assertEquals("Rs. 5.00", subscription.getItemPrice());
        assertItems("0 2 4 100");
    }

    @Test
    public void payModesNeedOxiOperatorInfoAndNoSmsForASubscription() throws Exception {
        Shop.load("/config.xml", null); // no operator section for the handset
        LmController lm = new LmController();
        lm.processPayment(1);
        List modes = (List) Handset.awaitScreen("Credit card\n");
        assertEquals(2, modes.size());
        assertEquals("SMS\n", modes.getString(0).substring(0, 4));

        Shop.load("/config.xml", "/operator.xml");
        LicenseType subscription = LmController.getAppConfig().getLicenseTypes()[0];
        subscription.setPayModes(new PayMode[] { sms(), subscription.getPayModes()[0] });
        lm.processPayment(0); // the SMS mode is hidden, the one left is paid at once
        Handset.awaitScreen("Card number:");

        PayMode oxi = new PayMode();
        oxi.setId(21);
        oxi.setBasePrice("199");
        subscription.setPayModes(new PayMode[] { sms(), oxi });
        lm.processPayment(0); // OxiCash left alone: its password and card screens come first
        Handset.awaitScreen("OxiCash wallet\n | OxiCash card\n");
        Handset.press("Back"); // no list was shown to go back to: back where the payment began
        Handset.awaitScreen("Card number:");
    }

    private static PayMode sms() {
        PayMode sms = new PayMode();
        sms.setId(3);
        sms.setPriceCategory(1);
        return sms;
    }

    private static void assertItems(String ids) {
        PurchaseItem[] items = new LmController().getPurchaseItems();
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < items.length; i++)
            sb.append(i == 0 ? "" : " ").append(((LicenseType) items[i]).getId());
        assertEquals(ids, sb.toString());
    }
}
