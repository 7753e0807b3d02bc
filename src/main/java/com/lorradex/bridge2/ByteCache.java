package com.lorradex.bridge2;

/**
 * Memory cache of the undecoded bytes of an image, keyed by the request's cache key.
 */
public interface ByteCache extends CacheStore<String, byte[]> {
}
