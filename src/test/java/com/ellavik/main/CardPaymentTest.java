/*
 * Runs the card payment through the handset UI against the HTTPS server from Servers.start. A
 * /held context delays the answer until the connecting screen has been seen. Six bad entries must
 * each raise their own alert, and a good card must post its fields and be declined. A /codes
 * context then answers each Accept with the text in the static answer field, so each gateway code
 * can be matched to the screen it leads to. Each step presses Back or OK so the next step starts
 * from the form again.
 */
package com.ellavik.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Handset;

import org.junit.Test;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsServer;

import standin.LmServers;

/**
 * Card payment (pay mode 4): the card form's checks, the terms form, the POST to the gateway
 * stand-in and its decline; then what the gateway's other answers lead to.
 */
public class CardPaymentTest {

    /**
     * Written by the test thread and read by the server's handler thread, hence volatile. Texts
     * starting "HTTP " are sent with status 500, all others with 200.
     */
    static volatile String answer;

    @Test
    public void cardFormChecksThenTheGatewayDeclines() throws Exception {
        HttpsServer server = Servers.start();
        // The handler waits on this latch, for at most 10 seconds, until the test has seen
        // "Connecting, please wait...". Without the wait, the decline could replace that screen
        // before awaitScreen finds it.
        final CountDownLatch connecting = new CountDownLatch(1);
        server.createContext("/held", new HttpHandler() { // the stand-in's answer, held until seen
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    // On timeout or interrupt the answer is still sent, so the handset is never
                    // left without a reply.
                    connecting.await(10, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                }
                new LmServers().handle(exchange);
            }
        });
        Servers.pointAt(server, "/held");
        Handset.press("Download");
        Handset.awaitScreen("Subscription");
        Handset.choose("Subscription");
        String good = "0000001234567897";
        // Each row holds number, security code, month, year and the expected alert. The first
        // number differs from the good one only in its last digit, 2001 is a past year, 13 is out
        // of range, and the empty month is refused like it.
        String[][] wrong = {
            { "0000001234567890", "123", "12", Servers.NEXT_YEAR, "Invalid card number." },
            { good, "12", "12", Servers.NEXT_YEAR, "Invalid security code." },
            { good, "-12", "12", Servers.NEXT_YEAR, "Invalid security code." },
            { good, "123", "12", "2001", "Invalid expiry year." },
            { good, "123", "13", Servers.NEXT_YEAR, "Invalid expiry month." },
            { good, "123", "", Servers.NEXT_YEAR, "Invalid expiry month." } };
        for (int i = 0; i < wrong.length; i++) {
            Servers.fill("Card number", wrong[i][0], wrong[i][1], wrong[i][2], wrong[i][3]);
            Handset.press("Continue");
            Handset.awaitScreen(wrong[i][4]);
            Handset.press("OK");
        }
        // Month "07" is expected unchanged in the posted exp_month, leading zero included.
        Servers.fill("Card number", good, "123", "07", Servers.NEXT_YEAR);
        Handset.press("Continue");
        // The terms form must end with its Back command. Pressing Back leaves it, and the terms
        // form is then reached again through agree.
        assertTrue(Handset.describe(Handset.awaitScreen("Please read the terms")).endsWith(" [Back]"));
        Handset.press("Back");
        Servers.agree();
        Handset.press("Accept");
        Handset.awaitScreen("Connecting, please wait...");
        connecting.countDown();
        LmServers.Request pay = LmServers.take();
        // The posted fields in order are number, cvc, month, year, price 60.89, currency INR,
        // licence type 0 and length 0. Type 0 is the subscription type in ConfigRulesTest.
        assertEquals(good + " 123 07 " + Servers.NEXT_YEAR + " 60.89 INR 0 0", pay.get("card_number") + " "
                + pay.get("cvc") + " " + pay.get("exp_month") + " " + pay.get("exp_year") + " " + pay.get("price")
                + " " + pay.get("currency") + " " + pay.get("license_type") + " " + pay.get("license_length"));
        Handset.awaitScreen("Payment declined.");
        Handset.press("Back");

        // the gateway's other answers (made here)
        server.createContext("/codes", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                LmServers.read(exchange);
                LmServers.answer(exchange, answer.startsWith("HTTP ") ? 500 : 200, answer);
            }
        });
        Servers.pointAt(server, "/codes");
        // Codes 2 and 3 have alerts of their own, while 7 and 8 share the connection alert.
        String[][] codes = { { "2;", "Invalid card number." }, { "3;", "The card was rejected." },
            { "7;", "Could not connect to the server." }, { "8;", "Could not connect to the server." } };
        for (int i = 0; i < codes.length; i++) {
            answer = codes[i][0];
            Servers.agree();
            Handset.press("Accept");
            Handset.awaitScreen(codes[i][1]);
            Handset.press("Back");
        }
        // Code 5 shows none of those alerts; the app starts over, unpaid.
        answer = "5;";
        Servers.agree();
        Handset.press("Accept");
        Handset.awaitScreen("Get free games"); // any other code: the app starts again, unpaid
        // A 500 status gives the transaction alert, and OK returns to the card form.
        answer = "HTTP 500";
        Servers.toAccept();
        Handset.press("Accept");
        Handset.awaitScreen("The transaction could not be completed.");
        Handset.press("OK");
        Handset.awaitScreen("Card number");
    }
}
