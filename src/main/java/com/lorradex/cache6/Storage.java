/*
 * Declares a keyed store of bytes and strings tied to a directory, with stream reads, removal,
 * clearing, a limit setting and count and size queries.
 */
package com.lorradex.cache6;

import java.io.File;
import java.io.InputStream;

public interface Storage {

    File getDirectory();

    boolean putBytes(String key, byte[] value);

    boolean putString(String key, String value);

    byte[] getBytes(String key);

    String getString(String key);

    InputStream openStream(String key);

    boolean exists(String key);

    boolean remove(String key);

    void clear();

    void setLimit(double limit);

    int getCount();

    long getSize();
}
