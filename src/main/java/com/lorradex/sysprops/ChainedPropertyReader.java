/*
 * Reads properties through SystemPropertiesReader and, if that reader was unavailable at
 * construction, answers from FallbackPropertyStore instead. useFallback is fixed as the inverse of
 * availability, so each read uses one source: the system reader when it loaded, and the fallback
 * otherwise. Writes go only to the system reader.
 */
package com.lorradex.sysprops;

import android.text.TextUtils;

import com.lorradex.bridge4.KeyValueStore;
import com.lorradex.meta.ClassMeta;

/**
 * 链式属性读取器
 * 优先使用 SystemPropertiesReader，不可用时降级到 FallbackPropertyStore
 */
@ClassMeta(value = {0, 1, 590, 8})
public class ChainedPropertyReader implements KeyValueStore {
    public boolean useFallback;
    public SystemPropertiesReader systemReader = new SystemPropertiesReader();
    public FallbackPropertyStore fallbackReader = new FallbackPropertyStore();

    public ChainedPropertyReader() {
        super();
        this.useFallback = !this.systemReader.isAvailable();
    }

    @Override
    public String getValue(String key) {
        // The empty string is the not-found value that triggers the fallback, and
        // TextUtils.isEmpty also treats a null from the system reader as empty.
        String result = "";
        if (this.systemReader.isAvailable()) {
            result = this.systemReader.getValue(key);
        }
        if (this.useFallback && TextUtils.isEmpty(result)) {
            result = this.fallbackReader.getValue(key);
        }
        return result;
    }

    @Override
    public void putValue(String key, String value) {
        // When the system reader is unavailable, the write is dropped; the fallback store is never
        // written.
        if (this.systemReader.isAvailable()) {
            this.systemReader.putValue(key, value);
        }
    }

    @Override
    public int getIntValue(String key) {
        // Integer.MAX_VALUE means no value was read, so with an unavailable system reader it stays
        // and the fallback check takes over.
        int result = Integer.MAX_VALUE;
        if (this.systemReader.isAvailable()) {
            result = this.systemReader.getIntValue(key);
        }
        if (this.useFallback && result == Integer.MAX_VALUE) {
            result = this.fallbackReader.getIntValue(key);
        }
        return result;
    }

    @Override
    public long getLongValue(String key) {
        long result = Long.MAX_VALUE;
        if (this.systemReader.isAvailable()) {
            result = this.systemReader.getLongValue(key);
        }
        if (this.useFallback && result == Long.MAX_VALUE) {
            result = this.fallbackReader.getLongValue(key);
        }
        return result;
    }

    @Override
    public boolean getBooleanValue(String key) {
        boolean result = false;
        if (this.systemReader.isAvailable()) {
            result = this.systemReader.getBooleanValue(key);
        }
        // Only a false result is retried against the fallback.
        if (this.useFallback && !result) {
            result = this.fallbackReader.getBooleanValue(key);
        }
        return result;
    }
}
