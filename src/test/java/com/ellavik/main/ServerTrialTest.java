package com.ellavik.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;

import javax.microedition.lcdui.Handset;

import org.junit.Test;

import com.ellavik.conf.LicenseType;
import com.ellavik.conf.LmAppConfigIntf;
import com.ellavik.drm.TestRights;

import standin.LmServers;

/**
 * Server-based trial (licence type 4 with the server flag: operation 144), the subscription
 * renewal prompt (UpdateChecker: 136) and the expiry notice (ExpiryNotifier: 4296): each request
 * reaches the update server, which refuses; nothing is installed.
 */
public class ServerTrialTest {

    @Test
    public void serverTrialRenewalAndExpiryUpdatesAreRefused() throws Exception {
        Servers.start();
        LicenseStore store = LmController.getConfigReader();
        store.storeConfig(); // as a signed config is stored, read back at a later start
        store.reload();
        LmAppConfigIntf config = LmController.getAppConfig();
        LicenseType[] types = config.getLicenseTypes();
        for (int i = 0; i < types.length; i++)
            types[i].setServerBased(types[i].getId() == 4);

        Handset.press("Download");
        Handset.awaitScreen("Trial: 2 hours");
        Handset.choose("Trial: 2 hours");
        assertEquals("144", LmServers.take().get("OPERATION"));
        Handset.awaitScreen("Could not connect to the server");
        Handset.press("OK");
        Handset.awaitScreen("[Update]");
        for (int w = 0; w < 100 && LmController.getAppConfig() == config; w++)
            Shop.sleep(50); // read again just after the screen comes back
        assertNotSame(config, LmController.getAppConfig()); // 136/144 refused: the config is read again

        // a subscription in force (made here) whose subscription ends in 15 days
        long now = System.currentTimeMillis(), day = 86400000L;
        TestRights.install(0, now - 10 * day, now + 20 * day, String.valueOf(now + 5 * day), "LIC-4");
        new Thread() {
            public void run() {
                UpdateChecker.checkForUpdate(136, true);
            }
        }.start();
        Handset.awaitScreen("Your subscription ends in 15 days. Renew now?");
        Handset.press("OK");
        assertEquals("136", LmServers.take().get("OPERATION"));
        Handset.awaitScreen("Could not connect to the server");
        Handset.press("OK");
        Handset.awaitScreen("[Update]");

        assertFalse(new LmController().performAction(3));
        Handset.awaitScreen("License period: 30 days\nExpires: ");
        Handset.press("OK");
        assertEquals("4296", LmServers.take().get("OPERATION"));
        Handset.awaitScreen("Could not connect to the server");
        Handset.press("OK");
        Handset.awaitScreen("[Update]");
    }
}
