package com.lorradex.adcache;

import com.lorradex.net.RequestBuilder;
import com.lorradex.request.HttpRequest;

/**
 * The requests the reporters post through. Each is sent by execute, or in the background once
 * setListener hands it its CallbackHandler.
 */
public final class HttpClientFactory {

    private HttpClientFactory() {
    }

    public static RequestBuilder createPostRequest(String url) {
        return HttpRequest.post(url);
    }

    public static RequestBuilder createGetRequest(String url) {
        return HttpRequest.get(url);
    }
}
