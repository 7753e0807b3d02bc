// Stand-in for the CDN (an outside server): a loopback HTTP or HTTPS server that stores the
// material posted to it and serves stored files back by name.
package com.lorradex.cdn;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import com.lorradex.hls.HexDigest;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.SSLContext;

/**
 * POST /upload takes {"items":[{"sha1","spra_id","channel_id","data" (Base64)}]}: an item whose
 * data does not hash to its SHA-1 is rejected, a new one is stored, and one already held is
 * counted again. It answers {"stored":[...],"rejected":[...],"duplicates":{sha1:count}}.
 * GET /name serves a stored file (404 when none) and counts the request.
 */
public final class CdnServer {

    private final SSLContext tls;
    private HttpServer server;
    private final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();
    private final Map<String, Integer> received = new ConcurrentHashMap<String, Integer>();
    private final Map<String, Integer> served = new ConcurrentHashMap<String, Integer>();

    // Without a TLS context the server speaks plain HTTP.
    public CdnServer(SSLContext tls) {
        this.tls = tls;
    }

    public void start() throws IOException {
        InetSocketAddress address = new InetSocketAddress(InetAddress.getLoopbackAddress(), 0);
        if (tls != null) {
            HttpsServer https = HttpsServer.create(address, 0);
            https.setHttpsConfigurator(new HttpsConfigurator(tls));
            server = https;
        } else {
            server = HttpServer.create(address, 0);
        }
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    if ("POST".equals(exchange.getRequestMethod())) {
                        answer(exchange, 200, upload(readAll(exchange.getRequestBody())));
                    } else {
                        String name = exchange.getRequestURI().getPath().substring(1);
                        served.merge(name, 1, Integer::sum);
                        byte[] file = files.get(name);
                        answer(exchange, file == null ? 404 : 200, file == null ? new byte[0] : file);
                    }
                } catch (Exception e) {
                    answer(exchange, 400, new byte[0]);
                }
            }
        });
        server.start();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
        }
    }

    public String url(String path) {
        return (tls != null ? "https" : "http") + "://127.0.0.1:" + server.getAddress().getPort() + "/" + path;
    }

    // A file to serve, as if it had been uploaded under that name.
    public void put(String name, byte[] data) {
        files.put(name, data);
    }

    public byte[] file(String name) {
        return files.get(name);
    }

    // How many times an item with this SHA-1 was posted and accepted.
    public int receivedCount(String sha1) {
        Integer count = received.get(sha1);
        return count == null ? 0 : count;
    }

    public int servedCount(String name) {
        Integer count = served.get(name);
        return count == null ? 0 : count;
    }

    private byte[] upload(byte[] body) throws Exception {
        JSONArray items = new JSONObject(new String(body, StandardCharsets.UTF_8)).getJSONArray("items");
        JSONArray stored = new JSONArray();
        JSONArray rejected = new JSONArray();
        JSONObject duplicates = new JSONObject();
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            String sha1 = item.getString("sha1");
            byte[] data = Base64.getDecoder().decode(item.getString("data"));
            if (!sha1.equalsIgnoreCase(sha1Hex(data))) {
                rejected.put(sha1);
                continue;
            }
            int count = received.merge(sha1, 1, Integer::sum);
            if (count == 1) {
                files.put(sha1, data);
                stored.put(sha1);
            } else {
                duplicates.put(sha1, count);
            }
        }
        JSONObject answer = new JSONObject();
        answer.put("stored", stored);
        answer.put("rejected", rejected);
        answer.put("duplicates", duplicates);
        return answer.toString().getBytes(StandardCharsets.UTF_8);
    }

    private static String sha1Hex(byte[] data) throws Exception {
        return HexDigest.toHex(MessageDigest.getInstance("SHA-1").digest(data));
    }

    private static void answer(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int count;
        while ((count = in.read(buffer)) > 0) {
            out.write(buffer, 0, count);
        }
        return out.toByteArray();
    }
}
