package com.ellavik.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertArrayEquals;

import java.io.IOException;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Handset;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

import com.ellavik.drm.TestRights;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsServer;

import standin.LmServers;

/**
 * Receipt e-mail form after a paid card answer. Only this test answers "paid" (its own handler
 * on the stand-in) and puts a rights object with a licence code in force, as a signed one would.
 */
public class ReceiptEmailTest {

    @Test
    public void paidCardAnswerLeadsToTheEmailFormWhichIsCheckedSavedAndSent() throws Exception {
        HttpsServer server = Servers.start();
        server.createContext("/paid/pay", new HttpHandler() { // "/paid/mail" goes to the stand-in
            public void handle(HttpExchange exchange) throws IOException {
                LmServers.read(exchange);
                LmServers.answer(exchange, 200, "0;ORD-7;10;.;50;60;.;89;6089;x;x;x;1924905600000;RO;x;AAAA");
            }
        });
        Servers.pointAt(server, "/paid");
        Servers.toAccept();
        Handset.press("Accept");
        LmServers.take();
        Handset.awaitScreen("Thank you for your purchase. Test App purchased for Rs. 60.89");
        Handset.awaitScreen("Order number: ORD-7.");
        Handset.press("OK");
        Servers.fill("license code", "Ann", "ann");
        Handset.press("OK");
        Handset.awaitScreen("Invalid email address.");
        Handset.press("OK");
        Servers.fill("license code", "", "ann@example.com");
        Handset.press("OK");
        Handset.awaitScreen("Please enter your name.");
        Handset.press("OK");
        TestRights.install(0, System.currentTimeMillis(), System.currentTimeMillis() + 86400000L, "null", "LIC-7");
        Servers.fill("license code", "Ann & Bo", "ann+1@example.com");
        Handset.press("OK");
        LmServers.Request mail = LmServers.take();
        assertEquals("/paid/mail", mail.path);
        assertEquals("ORD-7", mail.get("order_number"));
        assertEquals("LIC-7", mail.get("license_code"));
        assertEquals("ann+1@example.com", mail.get("email_address"));
        assertEquals("Ann & Bo", mail.get("holder_name"));
        assertArrayEquals(new String[] { "Ann & Bo", "ann+1@example.com" }, new LmController().getEmialInfo());
        Handset.awaitScreen("Get free games");

        // a second purchase: the form holds the saved pair; both emptied skip the e-mail
        buyAgain();
        Form form = (Form) Handset.awaitScreen("license code");
        assertEquals("Ann & Bo", ((TextField) form.get(3)).getString());
        assertEquals("ann+1@example.com", ((TextField) form.get(5)).getString());
        Servers.fill("license code", "", "");
        Handset.press("OK");
        Handset.awaitScreen("Get free games");

        // a third: a name beyond ISO-8859-1 is sent as its UTF-8 bytes (read back here as ISO-8859-1)
        buyAgain();
        TestRights.install(0, System.currentTimeMillis(), System.currentTimeMillis() + 86400000L, "null", "LIC-8");
        Servers.fill("license code", "Bo\u017cena", "bo@example.com");
        Handset.press("OK");
        assertEquals("Bo\u00c5\u00bcena", LmServers.take().get("holder_name"));
    }

    /** Another paid purchase (the licence deleted first), on to the receipt e-mail form. */
    private static void buyAgain() throws InterruptedException {
        new LmController().deleteAllLicenses();
        Servers.toAccept();
        Handset.press("Accept");
        LmServers.take();
        Handset.awaitScreen("Thank you for your purchase.");
        Handset.press("OK");
    }
}
