package com.lorradex.request;

import com.lorradex.net.CallbackHandler;
import com.lorradex.net.RequestBuilder;

import org.json.JSONObject;

/**
 * One settings request: the URL it goes to, the parameters it posts as JSON and the cypher it asks
 * the server to answer in (x-pglcypher: 4 for the JSON cypher envelope, 3 for a plain body).
 */
public class SettingsRequest {
    public final String url;
    public final JSONObject params;
    public final int cypher;

    public SettingsRequest(String url, JSONObject params, int cypher) {
        this.url = url;
        this.params = params;
        this.cypher = cypher;
    }

    // Posts through the net request path; the handler hears the outcome on a worker thread.
    public void send(CallbackHandler handler) {
        RequestBuilder request = HttpRequest.post(url);
        request.appendField("x-pglcypher", String.valueOf(cypher));
        request.appendJson(params);
        request.setListener(handler);
    }
}
