import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import javax.microedition.lcdui.Handset;

import org.junit.Test;

import com.ellavik.drm.TestRights;

/**
 * Download while licensed (a permanent licence in force): the chosen game's URL with the IMEI is
 * handed to the platform, the IMEI is not stored; Exit ends the MIDlet.
 */
public class LicensedDownloadTest {

    @Test
    public void downloadHandsTheChosenGameUrlWithTheImeiAndExitEnds() throws Exception {
        System.setProperty("phone.imei", "356938035643809");
        D2C_Bundle_ODP app = (D2C_Bundle_ODP) Handset.start("D2C_Bundle_ODP");
        Handset.awaitScreen("Get free games");
        long now = System.currentTimeMillis();
        TestRights.install(2, now - 86400000L, now + 86400000L, "null", "null");

        Handset.choose("Tuning Cars game");
        assertEquals("http://203.0.113.10/portals/tpay/dwn.do?ft=m&id=7919884&UIDMSIN=356938035643809",
                Handset.awaitUrl());
        assertFalse("the IMEI is not stored", app.dbExists("CONTENT_ID"));

        Handset.press("Exit");
        Handset.awaitEnd();
    }
}
