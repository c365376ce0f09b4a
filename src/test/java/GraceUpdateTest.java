import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Handset;

import org.junit.Test;

import standin.LmServers;

/**
 * Grace update from Download of the unlicensed MIDlet with no config: Yes sends operation 132 to
 * the default update URL, https://updates.example/LMUpdateServlet. That URL names no port, so the
 * stand-in listens on 443 (tests run as root); the hosts file maps updates.example to 127.0.0.1.
 */
public class GraceUpdateTest {

    @Test
    public void downloadYesSendsTheGraceUpdateAndTheRefusalEndsTheApp() throws Exception {
        LmServers.start(443);
        Handset.startReadmeHandset();
        Handset.awaitScreen("Get free games");
        Handset.press("Download");
        Handset.awaitScreen("Your license must be updated. Update now?");
        Handset.press("Yes");

        LmServers.Request request = LmServers.take();
        assertEquals("/LMUpdateServlet", request.path);
        assertEquals("132", request.get("OPERATION"));
        Handset.awaitScreen("Could not connect to the server");
        Handset.press("OK");
        Handset.awaitEnd();
    }
}
