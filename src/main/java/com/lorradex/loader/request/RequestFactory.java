package com.lorradex.loader.request;

import com.lorradex.bridge2.RequestBuilder;
import com.lorradex.loader.LoadFactory;

/**
 * Makes image requests that load through one LoadFactory's caches.
 */
public class RequestFactory {

    public final LoadFactory factory;

    public RequestFactory(LoadFactory factory) {
        this.factory = factory;
    }

    // The tag starts as the cache key; setTag replaces it.
    public RequestBuilder create(String tag) {
        return new ImageRequest(factory).setTag(tag);
    }
}
