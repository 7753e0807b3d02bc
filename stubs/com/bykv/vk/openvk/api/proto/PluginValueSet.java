// Stands in for the host plug-in API value set: a typed, read-only view of the SparseArray that
// the host and the SDK pass each other. Only the members the SDK calls are here.
package com.bykv.vk.openvk.api.proto;

import android.util.SparseArray;

public class PluginValueSet {

    private final SparseArray<Object> values;

    public PluginValueSet(SparseArray<Object> values) {
        this.values = values != null ? values : new SparseArray<Object>();
    }

    public int intValue(int key) {
        return intValue(key, 0);
    }

    // A missing key or a value that is not a number gives the default.
    public int intValue(int key, int defaultValue) {
        Object value = values.get(key);
        return value instanceof Number ? ((Number) value).intValue() : defaultValue;
    }

    public boolean booleanValue(int key) {
        Object value = values.get(key);
        return value instanceof Boolean && (Boolean) value;
    }

    // A value of another type reads as null.
    public <T> T objectValue(int key, Class<T> type) {
        Object value = values.get(key);
        return type.isInstance(value) ? type.cast(value) : null;
    }

    public SparseArray<Object> sparseArray() {
        return values;
    }
}
