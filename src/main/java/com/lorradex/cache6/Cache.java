/*
 * Declares the cache operations that CacheImpl serves and ForwardingCache relays.
 */
package com.lorradex.cache6;

import java.io.File;

public interface Cache {

    Storage openEntry(CacheEntry entry);

    Storage openFile(File directory, long size);

    boolean contains(CacheEntry file);
}
