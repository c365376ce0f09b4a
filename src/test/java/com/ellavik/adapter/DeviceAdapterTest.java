/*
 * Checks which device adapter the factory picks from microedition.platform and what each one
 * reads: every vendor adapter takes its own IMEI property, the handheld one gives a connection
 * parameter string, and an unknown platform falls back to BaseDeviceAdapter. It also checks
 * operator codes, SMSC prefixes, locale splitting and the Bluetooth address. All tests share
 * JVM-wide system properties, so a value set in one test stays set for the next. onPlatform resets
 * the factory's cached state before each lookup.
 */
package com.ellavik.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Handset;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Device adapters: the vendor chosen from microedition.platform reads that vendor's properties;
 * MCC/MNC, SMSC and locale parsing; Bluetooth through bluecove without a radio.
 */
public class DeviceAdapterTest {

    /**
     * phone.imei and phone.imsi are set before Handset.start so the base adapter can read them.
     * Later asserts derive from them: IMSI 404450123456789 gives MCC "404" and MNC "45".
     */
    @BeforeClass
    public static void start() {
        System.setProperty("phone.imei", "356938035643809");
        System.setProperty("phone.imsi", "404450123456789");
        Handset.start("D2C_Bundle_ODP");
    }

    /** The factory as on a fresh start of a handset with this platform name. */
    private static DeviceCapabilityIntf onPlatform(String platform) throws Exception {
        // The factory keeps detector and platform in static fields. Setting both to null by
        // reflection makes the next getDeviceCapabilityDetector call run detection again from the
        // new platform string.
        System.setProperty("microedition.platform", platform);
        for (String name : new String[] { "detector", "platform" }) {
            Field f = DeviceAdapterFactory.class.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, null);
        }
        return DeviceAdapterFactory.getDeviceCapabilityDetector();
    }

    @Test
    public void vendorChosenFromThePlatformReadsItsOwnImei() throws Exception {
        // All five vendor IMEI properties are set at once, each ending in a different digit, so
        // each assertion shows which property its adapter read. The first value has dashes, and
        // its expected result "352099001761481" shows they are stripped.
        System.setProperty("com.nokia.mid.imei", "35-209900-176148-1");
        System.setProperty("com.sonyericsson.imei", "352099001761482");
        System.setProperty("com.motorola.imei", "352099001761483");
        System.setProperty("com.samsung.imei", "352099001761484");
        System.setProperty("com.lge.imei", "352099001761485");
        // The generic "j2me" platform gives no vendor by itself. The adapter is chosen from
        // device.model, which here picks the one whose IMEI ends in 4.
        System.setProperty("device.model", "SAMSUNG-SGH-E250");
        assertEquals("352099001761481", onPlatform("Nokia6300/05.00").getIMEI());
        assertEquals("352099001761482", onPlatform("SonyEricssonK800i/R1KG001").getIMEI());
        assertEquals("352099001761483", onPlatform("motorazrV3").getIMEI());
        assertEquals("j2me: device.model", "352099001761484", onPlatform("j2me").getIMEI());
        assertEquals("352099001761485", onPlatform("LG-KU990").getIMEI());
        // The handheld adapter is checked by the parameter string it appends to connections, not
        // by an IMEI.
        assertEquals(";deviceside=true", onPlatform("RIM Wireless Handheld").getParamString());
        // A platform string that matches no vendor gives the base adapter, which reads phone.imei
        // from start.
        DeviceCapabilityIntf base = onPlatform("MicroEmulator-2.0");
        assertEquals(BaseDeviceAdapter.class, base.getClass());
        assertEquals("356938035643809", base.getIMEI());
    }

    @Test
    public void operatorAndLocaleValues() {
        // The vendor adapter reports IMSI, MCC and MNC from its own properties, not from
        // phone.imsi.
        System.setProperty("com.nokia.mid.imsi", "234150999999999");
        System.setProperty("com.nokia.mid.countrycode", "234");
        System.setProperty("com.nokia.mid.mnc", "15");
        NokiaAdapter nokia = new NokiaAdapter();
        assertEquals("234150999999999", nokia.getIMSI());
        assertEquals("234", nokia.getMCC());
        assertEquals("15", nokia.getMNC());
        // With no operator properties, the base adapter cuts MCC "404" and MNC "45" from the front
        // of phone.imsi.
        BaseDeviceAdapter base = new BaseDeviceAdapter();
        assertEquals("MCC from the IMSI", "404", base.getMCC());
        assertEquals("45", base.getMNC());

        // A leading "+" or "00" is removed: "+919810051914" gives "919810051914", and
        // "00441234567890" gives "441234567890".
        System.setProperty("wireless.messaging.sms.smsc", "+919810051914");
        assertEquals("919810051914", new BaseDeviceAdapter().getSMSC());
        System.setProperty("wireless.messaging.sms.smsc", "00441234567890");
        assertEquals("441234567890", new BaseDeviceAdapter().getSMSC());

        System.setProperty("microedition.locale", "fr-FR");
        assertEquals("fr", base.getLanguage());
        assertEquals("FR", base.getCountry());
        // A locale with no "-" part gives language "de" and a null country.
        System.setProperty("microedition.locale", "de");
        BaseDeviceAdapter noCountry = new BaseDeviceAdapter();
        assertEquals("de", noCountry.getLanguage());
        assertNull(noCountry.getCountry());
    }

    @Test
    public void bluetoothWithoutARadioGivesNoAddress() {
        // With the API version property set but no radio present, getBMA returns null instead of
        // failing.
        System.setProperty("bluetooth.api.version", "1.1");
        assertNull(new BaseDeviceAdapter().getBMA());
    }
}
