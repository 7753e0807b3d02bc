package com.lorradex.bridge2;

/**
 * Told when a load for a cache key starts and when it ends, with the request's options.
 */
public interface LoadRequest {
    void addListener(String key, ImageOptions options);

    void removeListener(String key, ImageOptions options);
}
