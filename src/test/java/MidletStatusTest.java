import static org.junit.Assert.assertFalse;

import javax.microedition.lcdui.Handset;

import org.junit.Test;

import com.ellavik.LicenseManagerIntf;

/**
 * _notifyStatus, as the licence manager calls it: 3 shows the alert (its OK leads to the list: see
 * ServiceFeeTest), another code shows the list, 5 ends the MIDlet.
 */
public class MidletStatusTest {

    @Test
    public void statusThreeAlertsOtherCodesShowTheListFiveEnds() {
        LicenseManagerIntf app = (LicenseManagerIntf) Handset.start("D2C_Bundle_ODP");
        Handset.awaitScreen("Get free games");

        app._notifyStatus(3);
        Handset.awaitScreen("Invalid Content Id");
        app._notifyStatus(2);
        Handset.awaitScreen("Get free games");
        assertFalse(Handset.ended());

        app._notifyStatus(5);
        Handset.awaitEnd();
    }
}
