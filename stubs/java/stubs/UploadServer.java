// Stand-in for the library's upload server (local runs and tests only, on 127.0.0.1): checks App-Key and X-TOTP, keeps and prints each batch.
package stubs;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.GZIPInputStream;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * STAND-IN for the library's upload server (local runs and tests only; listens on 127.0.0.1).
 * Accepts the batch POSTs the library sends to /requests, /overflow_sr and /micro_interaction,
 * refuses a request without App-Key (400) or whose X-TOTP is not the code of the current or the
 * previous 60-second step (401): HMAC-SHA512 of the 8-byte step counter keyed with the hex seed it
 * is given, cut to 8 digits. Keeps and prints each request (path and query, App-Key, TOTP accepted
 * or refused, body, gunzipped when gzip) and answers 200 {"status":"ok"}, or an {"error":...} body.
 * Start: java -cp target/classes stubs.UploadServer PORT SEED_HEX
 */
public class UploadServer {

    /**
     * One request as received.
     */
    public static class Received {
        public final String path;
        public final String query;
        public final Headers headers;
        public final String appKey;
        public final String totp;
        public final boolean totpAccepted;
        public final String body;

        Received(String path, String query, Headers headers, String totp, boolean totpAccepted,
                 String body) {
            this.path = path;
            this.query = query;
            this.headers = headers;
            this.appKey = headers.getFirst("App-Key");
            this.totp = totp;
            this.totpAccepted = totpAccepted;
            this.body = body;
        }
    }

    public final List<Received> received = Collections.synchronizedList(new ArrayList<>());
    public final HttpServer server;
    public final byte[] seed;

    public UploadServer(int port, String seedHex) throws IOException {
        this.seed = hex(seedHex);
        server = HttpServer.create(
                new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        for (String table : new String[]{"requests", "overflow_sr", "micro_interaction"}) {
            server.createContext("/" + table, this::handle);
        }
    }

    public UploadServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    void handle(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            answer(exchange, 405, "{\"error\":\"POST only\"}");
            return;
        }
        Headers headers = exchange.getRequestHeaders();
        byte[] raw = readAll(exchange.getRequestBody());
        boolean gzip = "gzip".equalsIgnoreCase(headers.getFirst("Content-Encoding"))
                || "application/x-gzip".equalsIgnoreCase(headers.getFirst("Content-Type"));
        if (gzip) {
            raw = readAll(new GZIPInputStream(new ByteArrayInputStream(raw)));
        }
        String body = new String(raw, StandardCharsets.UTF_8);
        String totp = headers.getFirst("X-TOTP");
        long step = System.currentTimeMillis() / 1000L / 60L;
        boolean accepted = totp != null
                && (totp.equals(code(seed, step)) || totp.equals(code(seed, step - 1)));
        Received r = new Received(exchange.getRequestURI().getPath(),
                exchange.getRequestURI().getRawQuery(), headers, totp, accepted, body);
        received.add(r);
        System.out.println("UploadServer: POST " + r.path + (r.query == null ? "" : "?" + r.query)
                + "\n  App-Key: " + r.appKey
                + "\n  X-TOTP: " + totp + (accepted ? " accepted" : " refused")
                + "\n  body" + (gzip ? " (gunzipped)" : "") + ": " + body);
        if (r.appKey == null || r.appKey.isEmpty()) {
            answer(exchange, 400, "{\"error\":\"missing App-Key\"}");
        } else if (!accepted) {
            answer(exchange, 401, "{\"error\":\"invalid X-TOTP\"}");
        } else {
            answer(exchange, 200, "{\"status\":\"ok\"}");
        }
    }

    static void answer(HttpExchange exchange, int status, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /**
     * The 8-digit code (RFC 6238 truncation) of the given 60-second step.
     */
    public static String code(byte[] seed, long step) {
        byte[] counter = new byte[8];
        for (int i = 7; i >= 0; i--, step >>>= 8) {
            counter[i] = (byte) step;
        }
        byte[] hash;
        try {
            Mac mac = Mac.getInstance("HmacSHA512");
            mac.init(new SecretKeySpec(seed, "RAW"));
            hash = mac.doFinal(counter);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
        int offset = hash[hash.length - 1] & 0xf;
        int binary = ((hash[offset] & 0x7f) << 24) | ((hash[offset + 1] & 0xff) << 16)
                | ((hash[offset + 2] & 0xff) << 8) | (hash[offset + 3] & 0xff);
        return String.format("%08d", binary % 100000000);
    }

    static byte[] hex(String text) {
        byte[] bytes = new byte[text.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(text.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    public static void main(String[] args) throws IOException {
        UploadServer server = new UploadServer(Integer.parseInt(args[0]), args[1]).start();
        System.out.println("UploadServer listening on http://127.0.0.1:" + server.getPort());
    }
}
