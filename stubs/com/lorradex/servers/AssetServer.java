// Stand-in for the CDN an ad's assets come from (images, animation JSON): a small HTTP server on
// loopback (127.0.0.1) that serves the files put into it by path and answers 404 for others.
package com.lorradex.servers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class AssetServer {
    public final Map<String, byte[]> files = new ConcurrentHashMap<>();
    public final Map<String, String> types = new ConcurrentHashMap<>();
    // The path of each request received, in order.
    public final List<String> requests = new CopyOnWriteArrayList<>();
    private HttpServer server;

    public void put(String path, String contentType, byte[] body) {
        files.put(path, body);
        types.put(path, contentType);
    }

    // Returns the base URL, "http://127.0.0.1:<port>".
    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        requests.add(path);
        byte[] body = files.get(path);
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", types.get(path));
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
