package com.ellavik.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.IOException;
import java.net.ServerSocket;

import javax.microedition.lcdui.Handset;

import org.junit.Test;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsServer;

import standin.LmServers;

/**
 * Update from the licence-options list (operation 209): the fields UpdateProtocol writes, the
 * refusal, and what a dead server and an empty answer lead to; each time back to the list.
 */
public class LicenceUpdateTest {

    @Test
    public void updateFromTheLicenceOptionsIsRefusedAndReturnsToTheList() throws Exception {
        HttpsServer server = Servers.start();
        Handset.press("Download");
        Handset.awaitScreen("[Update]");
        Handset.press("Update");
        LmServers.Request request = LmServers.take();
        // Besides these values, the test checks that LICENSE_CODE is absent and that the field
        // count is exactly these plus CLIENT_DATE, so any added or dropped field fails.
        String[][] fields = { { "OPERATION", "209" }, { "PID", "32" }, { "IMSI", "404450123456789" },
            { "SMSC", "919810051914" }, { "IMEI", "356938035643809" }, { "AID", "CONTENT_ID" },
            { "DEVELOPER_ID", "001" }, { "RID", "001" }, { "APP_LIST", "001,CONTENT_ID,001" },
            { "OP_CONF_VERSION", "1" }, { "APP_CONF_VERSION", "2" }, { "COUNTRY", "IN" }, { "LID", "1" },
            { "VMAJOR", "2" }, { "VMINOR", "1" }, { "BUILD", "9" }, { "BUILD_NUMBER", "1114" },
            { "FORCE_UPDATE", "0" }, { "UPDATE_VERSION", "19" } };
        for (int i = 0; i < fields.length; i++)
            assertEquals(fields[i][0], fields[i][1], request.get(fields[i][0]));
        assertFalse(request.fields.containsKey("LICENSE_CODE"));
        // CLIENT_DATE is the handset clock in milliseconds and must be within 60 seconds of the
        // test's clock.
        long sent = Long.parseLong(request.get("CLIENT_DATE"));
        assertEquals(System.currentTimeMillis(), sent, 60000);
        assertEquals(fields.length + 1, request.fields.size()); // and CLIENT_DATE
        Handset.awaitScreen("Could not connect to the server");
        Handset.press("OK");
        Handset.awaitScreen("[Update]");

        // nothing listening: the same alert
        LicenseAppConfig config = (LicenseAppConfig) LmController.getAppConfig();
        // Binding port 0 takes a free port, and closing it leaves that port with nothing
        // listening, so the connection is refused.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        config.setUpdateUrl("https://updates.example:" + closed.getLocalPort() + "/LMUpdateServlet");
        Handset.press("Update");
        Handset.awaitScreen("Could not connect to the server");
        Handset.press("OK");
        Handset.awaitScreen("[Update]");

        // an answer with no flags and no tables (made here): done, nothing installed
        server.createContext("/empty", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                LmServers.read(exchange);
                LmServers.answer(exchange, 200, new String(new byte[36], "ISO-8859-1"));
            }
        });
        // The update URL points at the running server's port with the /empty path.
        config.setUpdateUrl("https://updates.example:" + server.getAddress().getPort() + "/empty");
        Handset.press("Update");
        LmServers.take();
        Handset.awaitScreen("Update completed.");
        Handset.press("OK");
        Handset.awaitScreen("[Update]");
        // 15 is the no-licence code, so the empty answer installed nothing.
        assertEquals(15, new LmController().checkLicense());
    }
}
