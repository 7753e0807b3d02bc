/*
 * Maps each SessionInfo accessor onto one fixed integer key of a PluginValueSet, reading through
 * the set's typed getters and writing into its sparse array. The three setters write the limit,
 * delay and secret; only the limit also has a getter in this class. Private helpers turn missing
 * floats and strings into 0 and "", while maps come back null when absent.
 */
package com.lorradex.plugin;

import android.util.SparseArray;

import com.bykv.vk.openvk.api.proto.PluginValueSet;
import com.lorradex.slot.PluginSlot;

import java.util.Map;

/**
 * SessionInfo over the host's value set: each getter reads its key, each setter writes its key
 * into the set's array, so the args handed on (getArgs) carry the change. The kind the handle was
 * made with is answered by getMaxRetries. A key that is missing or holds a value of another type
 * reads as 0, false, null or "" (-1 for the limit).
 */
public class Handle implements SessionInfo {
    /**
     * Both sides of the value set must agree on these numbers; renumbering a key changes which
     * slot its accessor reads or writes.
     */
    public static final int KEY_SCALE = 1;
    public static final int KEY_RATIO = 2;
    public static final int KEY_READY = 3;
    public static final int KEY_LIMIT = 4;
    public static final int KEY_ACTIVE = 5;
    public static final int KEY_DELAY = 6;
    public static final int KEY_HANDLER = 7;
    public static final int KEY_ALIAS = 8;
    public static final int KEY_SECRET = 9;
    public static final int KEY_REGION = 10;
    public static final int KEY_TIMEOUT = 11;
    public static final int KEY_BUFFER_SIZE = 12;
    public static final int KEY_VOLUME = 13;
    public static final int KEY_MUTED = 14;
    public static final int KEY_HOST = 15;
    public static final int KEY_PORT = 16;
    public static final int KEY_PATH = 17;
    public static final int KEY_SCHEME = 18;
    public static final int KEY_COUNT = 19;
    public static final int KEY_LOCKED = 20;
    public static final int KEY_VERSION_NAME = 21;
    public static final int KEY_DEBUG = 22;
    public static final int KEY_PARAMS = 23;
    public static final int KEY_HEADERS = 24;
    public static final int KEY_DESCRIPTION = 25;
    public static final int KEY_ONLINE = 26;

    /**
     * Set by the constructor and returned by getMaxRetries; it never enters the value set.
     */
    public final int kind;
    public final PluginValueSet values;

    public Handle(int kind, PluginValueSet values) {
        this.kind = kind;
        // A null set is replaced by the values of PluginFactory.from(null), so no accessor needs a
        // null check.
        this.values = values != null ? values : PluginFactory.from(null).values();
    }

    private float floatValue(int key) {
        // Any Number is accepted, so an Integer 2 stored under KEY_RATIO reads as 2.0f.
        Number value = values.objectValue(key, Number.class);
        return value != null ? value.floatValue() : 0f;
    }

    private String stringValue(int key) {
        String value = values.objectValue(key, String.class);
        // Missing strings read as "" for each string getter except getDescription.
        return value != null ? value : "";
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> mapValue(int key) {
        // The cast is unchecked: whatever Map is stored is returned as Map<String, Object> with no
        // check of its entries.
        return (Map<String, Object>) values.objectValue(key, Map.class);
    }

    @Override
    public float getScale() {
        return floatValue(KEY_SCALE);
    }

    @Override
    public float getRatio() {
        return floatValue(KEY_RATIO);
    }

    @Override
    public boolean isReady() {
        return values.booleanValue(KEY_READY);
    }

    @Override
    public void setLimit(int limit) {
        // Each setter writes straight into the set's sparse array, replacing any earlier value
        // under the key.
        values.sparseArray().put(KEY_LIMIT, limit);
    }

    @Override
    public int getLimit() {
        // The -1 default keeps "never set" apart from a limit of 0.
        return values.intValue(KEY_LIMIT, -1);
    }

    @Override
    public boolean isActive2() {
        return values.booleanValue(KEY_ACTIVE);
    }

    @Override
    public void setDelay(int delay) {
        values.sparseArray().put(KEY_DELAY, delay);
    }

    @Override
    public PluginSlot getHandler() {
        return values.objectValue(KEY_HANDLER, PluginSlot.class);
    }

    @Override
    public int getMaxRetries() {
        return kind;
    }

    @Override
    public String getAlias() {
        return stringValue(KEY_ALIAS);
    }

    @Override
    public void setSecret(String secret) {
        values.sparseArray().put(KEY_SECRET, secret);
    }

    @Override
    public String getRegion() {
        return stringValue(KEY_REGION);
    }

    @Override
    public int getTimeout2() {
        return values.intValue(KEY_TIMEOUT);
    }

    @Override
    public int getBufferSize() {
        return values.intValue(KEY_BUFFER_SIZE);
    }

    @Override
    public int getVolume() {
        return values.intValue(KEY_VOLUME);
    }

    @Override
    public boolean isMuted() {
        return values.booleanValue(KEY_MUTED);
    }

    @Override
    public String getHost() {
        return stringValue(KEY_HOST);
    }

    @Override
    public int getPort() {
        return values.intValue(KEY_PORT);
    }

    @Override
    public String getPath() {
        return stringValue(KEY_PATH);
    }

    @Override
    public String getScheme() {
        return stringValue(KEY_SCHEME);
    }

    @Override
    public int getCount2() {
        return values.intValue(KEY_COUNT);
    }

    @Override
    public boolean isLocked() {
        return values.booleanValue(KEY_LOCKED);
    }

    @Override
    public String getVersionName() {
        return stringValue(KEY_VERSION_NAME);
    }

    @Override
    public boolean isDebug() {
        return values.booleanValue(KEY_DEBUG);
    }

    @Override
    public Map<String, Object> getParams() {
        return mapValue(KEY_PARAMS);
    }

    @Override
    public SparseArray<Object> getArgs() {
        return values.sparseArray();
    }

    @Override
    public Map<String, Object> getHeaders() {
        return mapValue(KEY_HEADERS);
    }

    @Override
    public String getDescription() {
        // Read without the stringValue fallback, so an absent description is null, not "".
        return values.objectValue(KEY_DESCRIPTION, String.class);
    }

    @Override
    public boolean isOnline() {
        return values.booleanValue(KEY_ONLINE);
    }
}
