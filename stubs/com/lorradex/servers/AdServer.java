// Stand-in for the outside ad server: a small HTTP server on loopback (127.0.0.1) that answers the
// SDK's ad requests, its show-strategy requests and the app downloads of download ads, each from
// the request it gets.
package com.lorradex.servers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Paths:
 * <ul>
 * <li>/ads: takes {"rit","ad_slot_type","ad_count"} and answers {"code":0,"ads":[...]} with
 * ad_count ads made for that slot (ids "rit-1", "rit-2", ..., one request id, a landing page under
 * /landing/), code 40006 without a rit or a positive count, 20001 "no fill" for a rit in noFill.
 * delayMs delays every answer.</li>
 * <li>/strategy: takes {"name","params"} and answers the show threshold kept in thresholds for the
 * params' ad_slot_type, or {} when there is none.</li>
 * <li>/download/NAME?size=N: N bytes as an APK.</li>
 * </ul>
 */
public class AdServer {
    public final List<JSONObject> requests = new CopyOnWriteArrayList<>();
    // Request headers of each /strategy request, by lower-case name.
    public final List<Map<String, String>> strategyHeaders = new CopyOnWriteArrayList<>();
    public final Set<String> noFill = ConcurrentHashMap.newKeySet();
    public final Map<Integer, JSONObject> thresholds = new ConcurrentHashMap<>();
    public volatile long delayMs;
    private final AtomicInteger requestIds = new AtomicInteger();
    private HttpServer server;
    private String base;

    // Returns the base URL, "http://127.0.0.1:<port>".
    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        return base;
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            if (delayMs > 0) {
                Thread.sleep(delayMs);
            }
            byte[] raw = readAll(exchange.getRequestBody());
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith("/download/")) {
                String query = exchange.getRequestURI().getQuery();
                int size = query != null && query.startsWith("size=") ? Integer.parseInt(query.substring(5)) : 1024;
                byte[] body = new byte[size];
                for (int i = 0; i < size; i++) {
                    body[i] = (byte) i;
                }
                send(exchange, 200, "application/vnd.android.package-archive", body);
                return;
            }
            JSONObject request = raw.length > 0 ? new JSONObject(new String(raw, StandardCharsets.UTF_8)) : new JSONObject();
            requests.add(request);
            JSONObject answer;
            if (path.startsWith("/strategy")) {
                Map<String, String> headers = new ConcurrentHashMap<>();
                for (Map.Entry<String, List<String>> h : exchange.getRequestHeaders().entrySet()) {
                    if (h.getKey() != null && !h.getValue().isEmpty()) {
                        headers.put(h.getKey().toLowerCase(), h.getValue().get(0));
                    }
                }
                strategyHeaders.add(headers);
                JSONObject params = request.optJSONObject("params");
                JSONObject threshold = params != null ? thresholds.get(params.optInt("ad_slot_type", -1)) : null;
                answer = threshold != null ? threshold : new JSONObject();
            } else {
                answer = answerAds(request);
            }
            send(exchange, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private JSONObject answerAds(JSONObject request) throws Exception {
        String rit = request.optString("rit", "");
        int type = request.optInt("ad_slot_type", 0);
        int count = request.optInt("ad_count", 0);
        if (rit.isEmpty() || count <= 0) {
            return new JSONObject().put("code", 40006).put("message", "rit and ad_count required");
        }
        if (noFill.contains(rit)) {
            return new JSONObject().put("code", 20001).put("message", "no fill");
        }
        String reqId = "req" + requestIds.incrementAndGet();
        JSONArray ads = new JSONArray();
        for (int i = 1; i <= count; i++) {
            String adId = rit + "-" + i;
            ads.put(new JSONObject()
                    .put("req_id", reqId)
                    .put("ad_id", adId)
                    .put("creative_id", "cr-" + adId)
                    .put("rit", rit)
                    .put("ad_slot_type", type)
                    .put("ad_session", reqId + "-" + i)
                    .put("title", "Ad " + i + " of " + rit)
                    .put("interaction_type", 3)
                    .put("render_sequence", i)
                    .put("target_url", base + "/landing/" + adId));
        }
        return new JSONObject().put("code", 0).put("message", "success").put("req_id", reqId).put("ads", ads);
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        while ((read = in.read(buffer)) > 0) {
            out.write(buffer, 0, read);
        }
        return out.toByteArray();
    }
}
