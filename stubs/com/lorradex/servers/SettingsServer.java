// Stand-in for the outside settings server: a small HTTP server on loopback (127.0.0.1) that takes
// the SDK's settings request and answers with the settings document it serves.
package com.lorradex.servers;

import com.lorradex.bridge4.CipherCodec;
import com.lorradex.service.ServiceLocator;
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
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.GZIPOutputStream;

import org.json.JSONObject;

/**
 * Serves one settings document. A request must post JSON naming the package and the SDK version;
 * it is answered with the document plus state_code 20000 and a settings_device_id made from the
 * package and device model it names. A request lacking them gets state_code 40000. The answer's
 * form follows the request's x-pglcypher header: 4 gives the JSON envelope
 * {"cypher":4,"message":...} encoded through encrypt_service, anything else the document itself
 * as gzip-compressed application/octet-stream. failNext makes the next requests fail with HTTP 500.
 */
public class SettingsServer {
    public volatile JSONObject document;
    // Each request received: its JSON body, with the cypher it asked for under "x-pglcypher".
    public final List<JSONObject> requests = new CopyOnWriteArrayList<>();
    public final AtomicInteger failures = new AtomicInteger();
    private HttpServer server;

    public SettingsServer(JSONObject document) {
        this.document = document;
    }

    // Returns the base URL, "http://127.0.0.1:<port>".
    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // Only the settings path is served; the SDK's other posts to the same host (stats) get 404.
        server.createContext("/api/ad/union/sdk/settings/", this::handle);
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
        }
    }

    public void failNext(int count) {
        failures.set(count);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String cypher = exchange.getRequestHeaders().getFirst("x-pglcypher");
            JSONObject request;
            try {
                request = new JSONObject(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
            } catch (Exception e) {
                request = new JSONObject();
            }
            request.put("x-pglcypher", cypher);
            requests.add(request);
            if (failures.getAndUpdate(n -> n > 0 ? n - 1 : 0) > 0) {
                send(exchange, 500, "text/plain", "settings unavailable".getBytes(StandardCharsets.UTF_8));
                return;
            }
            JSONObject answer = new JSONObject(document.toString());
            String pkg = request.optString("package_name");
            JSONObject device = request.optJSONObject("device");
            if (pkg.isEmpty() || request.optString("sdk_version").isEmpty()) {
                answer = new JSONObject().put("state_code", 40000).put("message", "package_name and sdk_version required");
            } else {
                answer.put("state_code", 20000).put("message", "success");
                String model = device != null ? device.optString("model") : "";
                answer.put("settings_device_id", Integer.toHexString((pkg + "/" + model).hashCode()));
            }
            if ("4".equals(cypher)) {
                CipherCodec codec = ServiceLocator.get("encrypt_service");
                JSONObject envelope = new JSONObject().put("cypher", 4).put("message", codec.encode(answer.toString()));
                send(exchange, 200, "application/json", envelope.toString().getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 200, "application/octet-stream", gzip(answer.toString().getBytes(StandardCharsets.UTF_8)));
            }
        } catch (Exception e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private static byte[] gzip(byte[] raw) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        GZIPOutputStream out = new GZIPOutputStream(buffer);
        out.write(raw);
        out.close();
        return buffer.toByteArray();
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
