/*
 * Describes a cache item by the file it points to and its length.
 */
package com.lorradex.cache6;

import java.io.File;

public interface CacheEntry {

    File getFile();

    long getLength();
}
