// Stand-in for the outside event and stats collection servers (app log, mediation log, live log,
// stats batch, tracking URLs): a small HTTP server on loopback (127.0.0.1) that keeps every request
// it takes, decoded the way the SDK encoded it, and answers in the format the uploaders read.
package com.lorradex.servers;

import com.embed.applog.AppLogEngine;
import com.lorradex.bridge4.CipherCodec;
import com.lorradex.service.ServiceLocator;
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
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.GZIPInputStream;

import org.json.JSONObject;

/**
 * Decoding: an x-pglcypher 4 body is decrypted with encrypt_service; an
 * "application/octet-stream;tt-data=a" body is decoded by the embedded app-log engine; a JSON
 * {"message","cypher"} envelope sent with Content-Encoding union_sdk_encode gives its message
 * (cypher 3 read back through encrypt_service); what is then gzip is un-gzipped. A body that does
 * not decode to a JSON document is answered HTTP 400 with no body. Every other answer is HTTP 200
 * with an x-tt-logid header and the answer document, by default {"code":20000,"message":"success"}.
 * The server holds no key to sign an answer, so an answer has no valid s_sig_ts.
 */
public class CollectionServer {
    /** One request as taken: method, path with query, headers, raw body, decoded text and JSON. */
    public static class Upload {
        public String method;
        public String path;
        public Map<String, String> headers;
        public byte[] raw;
        public String text;
        public JSONObject json;
    }

    public final List<Upload> uploads = new CopyOnWriteArrayList<>();
    public volatile JSONObject answer;
    private final AtomicInteger logIds = new AtomicInteger();
    private HttpServer server;

    public CollectionServer() {
        answer = new JSONObject();
        try {
            answer.put("code", 20000);
            answer.put("message", "success");
        } catch (Exception ignored) {
        }
    }

    // Returns the base URL, "http://127.0.0.1:<port>".
    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
        }
    }

    // The first request whose path starts with prefix, waiting up to timeoutMs; null if none came.
    public Upload await(String prefix, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            for (Upload upload : uploads) {
                if (upload.path.startsWith(prefix)) {
                    return upload;
                }
            }
            if (System.currentTimeMillis() > end) {
                return null;
            }
            Thread.sleep(20);
        }
    }

    public int count(String prefix) {
        int n = 0;
        for (Upload upload : uploads) {
            if (upload.path.startsWith(prefix)) {
                n++;
            }
        }
        return n;
    }

    private void handle(HttpExchange exchange) throws IOException {
        Upload upload = new Upload();
        upload.method = exchange.getRequestMethod();
        upload.path = exchange.getRequestURI().toString();
        upload.headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        for (Map.Entry<String, List<String>> h : exchange.getRequestHeaders().entrySet()) {
            if (!h.getValue().isEmpty()) {
                upload.headers.put(h.getKey(), h.getValue().get(0));
            }
        }
        upload.raw = readAll(exchange.getRequestBody());
        try {
            byte[] plain = decode(upload);
            upload.text = plain == null ? null : new String(plain, StandardCharsets.UTF_8);
            upload.json = upload.text == null || upload.text.isEmpty() ? null : new JSONObject(upload.text);
        } catch (Exception ignored) {
        }
        uploads.add(upload);
        if (upload.raw.length > 0 && upload.json == null) {
            exchange.sendResponseHeaders(400, -1);
            exchange.close();
            return;
        }
        byte[] reply = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.getResponseHeaders().add("x-tt-logid", "log-" + logIds.incrementAndGet());
        exchange.sendResponseHeaders(200, reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }

    private static byte[] decode(Upload upload) throws Exception {
        byte[] data = upload.raw;
        if (data == null || data.length == 0) {
            return data;
        }
        String type = String.valueOf(upload.headers.get("Content-Type"));
        String encoding = String.valueOf(upload.headers.get("Content-Encoding"));
        if ("4".equals(upload.headers.get("x-pglcypher"))) {
            data = ((CipherCodec) ServiceLocator.get("encrypt_service")).decrypt(data);
        } else if (type.contains("tt-data=a")) {
            data = ((AppLogEngine) ServiceLocator.get("embed_applog")).unprocess(data);
        } else if (type.startsWith("application/json") && encoding.equals("union_sdk_encode")) {
            JSONObject envelope = new JSONObject(new String(data, StandardCharsets.UTF_8));
            String message = envelope.optString("message");
            data = (envelope.optInt("cypher") == 3
                    ? ((CipherCodec) ServiceLocator.get("encrypt_service")).sign(message)
                    : message).getBytes(StandardCharsets.UTF_8);
        }
        if (data != null && data.length > 2 && (data[0] & 0xff) == 0x1f && (data[1] & 0xff) == 0x8b) {
            data = readAll(new GZIPInputStream(new ByteArrayInputStream(data)));
        }
        return data;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        while ((read = in.read(buffer)) > 0) {
            out.write(buffer, 0, read);
        }
        in.close();
        return out.toByteArray();
    }
}
