package com.lorradex.loader;

import com.lorradex.bridge2.ByteCache;
import com.lorradex.bridge2.CacheInfo;
import com.lorradex.bridge2.ImageCache;
import com.lorradex.cache3.BitmapCache;
import com.lorradex.cache3.ByteArrayCache;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Holds the memory caches of the image engine: one bitmap cache and one byte cache per CacheInfo,
 * told apart by the info's file, or one pair for every request when shared.
 */
public class LoadFactory {

    public final LoaderEnvironment environment;
    public final boolean shared;
    public final Map<String, ImageCache> imageCaches = new LinkedHashMap<String, ImageCache>();
    public final Map<String, ByteCache> byteCaches = new LinkedHashMap<String, ByteCache>();

    public LoadFactory(LoaderEnvironment environment, boolean shared) {
        this.environment = environment;
        this.shared = shared;
    }

    // Lookups only: null when no request has opened a cache for this info yet.
    public synchronized ImageCache imageCacheFor(CacheInfo info) {
        return imageCaches.get(keyOf(info));
    }

    public synchronized ByteCache byteCacheFor(CacheInfo info) {
        return byteCaches.get(keyOf(info));
    }

    // A positive info size bounds each cache in bytes; otherwise the environment's defaults
    // apply.
    public synchronized ImageCache openImageCache(CacheInfo info) {
        String key = keyOf(info);
        ImageCache cache = imageCaches.get(key);
        if (cache == null) {
            cache = new BitmapCache(sizeOf(info, environment.imageCacheBytes), 0);
            imageCaches.put(key, cache);
        }
        return cache;
    }

    public synchronized ByteCache openByteCache(CacheInfo info) {
        String key = keyOf(info);
        ByteCache cache = byteCaches.get(key);
        if (cache == null) {
            cache = new ByteArrayCache(sizeOf(info, environment.byteCacheBytes), 0);
            byteCaches.put(key, cache);
        }
        return cache;
    }

    public synchronized Collection<ImageCache> imageCaches() {
        return new ArrayList<ImageCache>(imageCaches.values());
    }

    public synchronized Collection<ByteCache> byteCaches() {
        return new ArrayList<ByteCache>(byteCaches.values());
    }

    private String keyOf(CacheInfo info) {
        if (shared || info == null || info.getFile() == null) {
            return "";
        }
        return info.getFile().getPath();
    }

    private static int sizeOf(CacheInfo info, int fallback) {
        long size = info == null ? 0 : info.getSize();
        return size > 0 ? (int) Math.min(size, Integer.MAX_VALUE) : fallback;
    }
}
