import javax.microedition.lcdui.Handset;

import org.junit.Test;

/** Feature gating on a CLDC-1.0 handset (MicroEmulator's own default): Download ends the app. */
public class UnsupportedDeviceTest {

    @Test
    public void downloadOnCldc10ShowsTheNoticeAndEnds() {
        System.setProperty("microedition.configuration", "CLDC-1.0");
        Handset.start("D2C_Bundle_ODP");
        Handset.press("Download");
        Handset.awaitScreen("This device is not supported.");
        Handset.press("OK");
        Handset.awaitEnd();
    }
}
