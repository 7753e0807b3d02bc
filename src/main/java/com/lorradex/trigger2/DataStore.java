/*
 * Holds runtime key-value data that a page's triggers share. put and get lock on the store, and a
 * missing key gives null.
 */
package com.lorradex.trigger2;

import java.util.HashMap;
import java.util.Map;

/**
 * 页面运行时数据：触发器之间共享的键值（如 lastEventInView）。
 */
public class DataStore {

    public final Map<String, Object> values = new HashMap<>();

    public synchronized void put(String key, Object value) {
        values.put(key, value);
    }

    public synchronized Object get(String key) {
        return values.get(key);
    }
}
