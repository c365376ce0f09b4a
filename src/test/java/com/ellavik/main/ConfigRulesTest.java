/*
 * Parses the test config and operator XML through SignedConfig and checks the values chosen for
 * the handset given by the IMSI and SMSC in the static block. Each result is then encoded with
 * toByteArray, decoded by ConfigDecoder and encoded again, and the two byte arrays must match. The
 * static block runs before any test, so country and operator selection see these properties.
 */
package com.ellavik.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.ellavik.conf.LicenseType;
import com.ellavik.conf.PayMode;
import com.ellavik.conf.PriceCategory;

/** Rules: ConfigParser and OperatorInfoParser on the test XML, and their binary round trips. */
public class ConfigRulesTest {

    static {
        System.setProperty("phone.imsi", "404450123456789");
        System.setProperty("wireless.messaging.sms.smsc", "+919810051914");
    }

    @Test
    public void configParsesToTheHandsetsCountryAndSortedTypesAndSurvivesItsByteForm()
            throws Exception {
        LicenseAppConfig c = SignedConfig.parse("/config.xml");
        // The country entry is chosen from SMSC prefix 91 and MCC 404, giving IN, with "." as
        // separator and INR as currency.
        assertEquals("IN", c.getCountry().getCountryCode()); // SMSC 91..., MCC 404
        assertEquals(".", c.getCountry().getSeparator());
        assertEquals("INR", c.getCurrency().getCurrency());
        assertEquals("6150", c.getCurrency().getRate());
        assertEquals("EUR", c.getEuroCurrency().getCurrency());
        assertEquals("2030-12-31", c.getExpiryDate());
        assertEquals(0, c.getLicenseTypeBasicInfo().getAOTA());
        assertEquals(5, c.getLicenseTypeBasicInfo().getAttempts());
        LicenseType[] t = c.getLicenseTypes();
        // Types come out ordered by dord, not in file order, with ids 0, 2, 3, 4 and 100.
        // getItemId is each type's position, 0 to 4.
        int[] ids = { 0, 2, 3, 4, 100 }; // by dord
        for (int i = 0; i < ids.length; i++) {
            assertEquals(ids[i], t[i].getId());
            assertEquals(i, t[i].getItemId());
        }
        assertTrue(t[0].isSubscription());
        assertEquals(30, t[0].getLicLength());
        assertEquals(77, t[2].getContentId());
        // Pay modes are ordered by dio. Mode 3 comes first, is selected and uses price category 1;
        // mode 4 carries the fixed price 4900, shown elsewhere as Rs. 49.00.
        PayMode[] modes = t[1].getPayModes(); // by dio
        assertEquals(3, modes[0].getId());
        assertTrue(modes[0].isSelected());
        assertEquals(1, modes[0].getPriceCategory());
        assertEquals(4, modes[1].getId());
        assertEquals("4900", modes[1].getPrice()); // fixed price in the country's currency
        assertEquals(21, modes[3].getId());
        // The type with id 4 has no pay modes, and asking it for index 0 returns null rather than
        // throwing.
        assertEquals(0, t[3].getPayModes().length);
        assertNull(t[3].getPayMode(0));

        // Comparing whole byte arrays catches any field the decoder drops or reorders. The spot
        // checks cover the last type and the fixed price.
        byte[] bytes = c.toByteArray();
        LicenseAppConfig back = (LicenseAppConfig) ConfigDecoder.parseAppConfig(bytes);
        assertArrayEquals(bytes, back.toByteArray());
        assertEquals(100, back.getLicenseTypes()[4].getId());
        assertEquals("4900", back.getLicenseTypes()[1].getPayModes()[1].getPrice());
    }

    @Test
    public void operatorSectionPicksTheOperatorOfTheSmscAndSurvivesItsByteForm() throws Exception {
        // The operator entry is the one matching the SMSC, with MCC 404 and MNC 45.
        OperatorInfo o = SignedConfig.parseOperator("/operator.xml");
        assertEquals(404, o.getMCC());
        assertEquals(45, o.getMNC());
        assertTrue(o.isOxiEnable());
        assertEquals("9999912345", o.getOxiNum());
        assertEquals("OXI", o.getOxiKeyWord());
        PriceCategory one = o.getPriceCatgrObj(1);
        assertEquals(500, one.getPrice()); // 300 x 1 + 100 x 2
        // Three SMS: one at 300 and two at 100, as the sum above gives.
        assertEquals(3, one.getSMSCount());
        assertEquals("56768", one.getShortCode()[1].getSCode());
        assertEquals("GAME", one.getShortCode()[1].getKword());
        assertEquals(1, o.getPriceCatgrObj(2).getSMSCount());

        byte[] bytes = o.toByteArray();
        OperatorInfo back = ConfigDecoder.parseOperatorInfo(bytes);
        assertArrayEquals(bytes, back.toByteArray());
        // A three-byte array is not accepted as an operator section and decodes to null.
        assertNull(ConfigDecoder.parseOperatorInfo(new byte[] { 0, 0, 1 }));
    }
}
