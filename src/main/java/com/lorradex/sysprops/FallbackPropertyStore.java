package com.lorradex.sysprops;

import com.lorradex.bridge4.KeyValueStore;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

/**
 * Reads system properties from the build.prop file, for when android.os.SystemProperties cannot be
 * reached. The file is read once; a missing or unreadable file leaves the store empty.
 */
public class FallbackPropertyStore implements KeyValueStore {
    public static final String BUILD_PROP = "/system/build.prop";

    public Properties properties = new Properties();

    public FallbackPropertyStore() {
        super();
        try (InputStream in = new FileInputStream(BUILD_PROP)) {
            this.properties.load(in);
        } catch (Exception e) {
            this.properties.clear();
        }
    }

    // Missing keys read as "", like SystemProperties.get.
    @Override
    public String getValue(String key) {
        return this.properties.getProperty(key, "");
    }

    // Kept in memory only; the file is never written.
    @Override
    public void putValue(String key, String value) {
        this.properties.setProperty(key, value);
    }

    // A missing or malformed value gives 0, as the system reader does.
    @Override
    public int getIntValue(String key) {
        try {
            return Integer.parseInt(getValue(key).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @Override
    public long getLongValue(String key) {
        try {
            return Long.parseLong(getValue(key).trim());
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    // Only "true" or "1" read as true.
    @Override
    public boolean getBooleanValue(String key) {
        String value = getValue(key).trim();
        return "true".equals(value) || "1".equals(value);
    }
}
