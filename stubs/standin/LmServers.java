/*
 * Stand-in for the servers the licence manager reaches over HTTPS, which cannot be had: the
 * update (licence) server, the card payment gateway and the licence e-mail server. One HTTPS
 * server on this machine only (127.0.0.1), with a certificate made for it at start; the trust
 * store named by javax.net.ssl.trustStore is written to trust it. It reads each form POST as the
 * device writes it, prints its fields and keeps them for tests. It never answers paid or
 * licensed: the update server refuses (HTTP 403), the card gateway declines (code 1, "payment
 * declined" on the device) and the e-mail server accepts.
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.Hashtable;
import java.util.Vector;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

public final class LmServers implements HttpHandler {

    /** One POST as received: the path and the form fields, decoded. */
    public static final class Request {
        public final String path;
        public final Hashtable fields;

        Request(String path, Hashtable fields) {
            this.path = path;
            this.fields = fields;
        }

        public String get(String name) {
            return (String) fields.get(name);
        }
    }

    private static final Vector requests = new Vector();

    /**
     * Starts the servers on port 443 (the update server's default URL names no port), then
     * MicroEmulator (org.microemu.app.Main) with the given arguments.
     */
    public static void main(String[] args) throws Exception {
        try {
            start(443);
        } catch (IOException e) {
            System.out.println("stand-in: cannot listen on 127.0.0.1:443 (" + e.getMessage()
                    + "); a port under 1024 needs root");
        }
        org.microemu.app.Main.main(args);
    }

    /** Makes the certificate, writes the trust store and serves on 127.0.0.1:port (0: any). */
    public static HttpsServer start(int port) throws Exception {
        String pass = System.getProperty("javax.net.ssl.trustStorePassword", "changeit");
        File dir = Files.createTempDirectory("standin").toFile();
        File keys = new File(dir, "server.p12");
        dir.deleteOnExit(); // deleted after the file, in reverse order
        keys.deleteOnExit();
        Process keytool = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(),
                "-genkeypair", "-alias", "standin", "-keyalg", "RSA", "-keysize", "2048", "-validity", "30",
                "-dname", "CN=updates.example", "-ext", "SAN=dns:updates.example,dns:localhost,ip:127.0.0.1",
                "-storetype", "PKCS12", "-keystore", keys.getPath(), "-storepass", pass, "-keypass", pass)
                .inheritIO().start();
        if (keytool.waitFor() != 0)
            throw new IOException("keytool failed");
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        InputStream in = new FileInputStream(keys);
        keyStore.load(in, pass.toCharArray());
        in.close();

        String trustPath = System.getProperty("javax.net.ssl.trustStore");
        if (trustPath == null)
            throw new IllegalStateException("set -Djavax.net.ssl.trustStore to the trust store to write");
        KeyStore trust = KeyStore.getInstance("PKCS12");
        trust.load(null, null);
        trust.setCertificateEntry("standin", keyStore.getCertificate("standin"));
        new File(trustPath).getAbsoluteFile().getParentFile().mkdirs();
        OutputStream out = new FileOutputStream(trustPath);
        trust.store(out, pass.toCharArray());
        out.close();

        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, pass.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", new LmServers());
        server.start();
        System.out.println("stand-in: update, card and e-mail servers on https://127.0.0.1:"
                + server.getAddress().getPort());
        return server;
    }

    /** Tells the servers apart by the fields the device sends and answers each. */
    public void handle(HttpExchange exchange) throws IOException {
        Request request = read(exchange);
        if (request.fields.containsKey("OPERATION"))
            answer(exchange, 403, "no licence, no config, no rights object"); // update server: refused
        else if (request.fields.containsKey("card_number"))
            answer(exchange, 200, "1;"); // card gateway: declined, never paid
        else if (request.fields.containsKey("email_address"))
            answer(exchange, 200, "OK"); // e-mail server: accepted
        else
            answer(exchange, 400, "");
    }

    /** Reads a form POST, prints its fields and keeps it. */
    public static Request read(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[512];
        for (int n = in.read(buffer); n != -1; n = in.read(buffer))
            body.write(buffer, 0, n);
        Hashtable fields = new Hashtable();
        StringBuffer printed = new StringBuffer("stand-in: ").append(exchange.getRequestMethod())
                .append(' ').append(exchange.getRequestURI().getPath());
        String[] pairs = body.toString("ISO-8859-1").split("&");
        for (int i = 0; i < pairs.length; i++) {
            int eq = pairs[i].indexOf('=');
            if (eq < 0)
                continue;
            String name = pairs[i].substring(0, eq);
            String value = URLDecoder.decode(pairs[i].substring(eq + 1), "ISO-8859-1");
            fields.put(name, value);
            printed.append("\n  ").append(name).append('=').append(value);
        }
        System.out.println(printed);
        Request request = new Request(exchange.getRequestURI().getPath(), fields);
        synchronized (requests) {
            requests.addElement(request);
            requests.notifyAll();
        }
        return request;
    }

    /** Sends the status and a text body. */
    public static void answer(HttpExchange exchange, int status, String text) throws IOException {
        byte[] bytes = text.getBytes("ISO-8859-1");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    /** Waits up to ten seconds for the oldest request not taken yet and takes it. */
    public static Request take() throws InterruptedException {
        synchronized (requests) {
            long end = System.currentTimeMillis() + 10000;
            while (requests.isEmpty() && System.currentTimeMillis() < end)
                requests.wait(end - System.currentTimeMillis());
            if (requests.isEmpty())
                throw new IllegalStateException("no request reached the stand-in");
            Request request = (Request) requests.elementAt(0);
            requests.removeElementAt(0);
            return request;
        }
    }
}
