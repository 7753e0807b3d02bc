/*
 * Read-only view of one cache entry: its size, id, version, backing file and state flags.
 */
package com.lorradex.bridge2;

import java.io.File;

public interface CacheInfo {
    long getSize();

    boolean isExpired();

    int getVersion();

    int getId();

    boolean isValid();

    boolean isReadable();

    boolean isLocked();

    File getFile();
}
