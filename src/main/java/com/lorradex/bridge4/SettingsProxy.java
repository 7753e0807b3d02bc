/*
 * Bridges a CsjSettings with 32 methods, two of which take a String argument. A proxy built around
 * a Function sends each call as a SparseArray carrying just its id, or its id and the String, and
 * casts the reply to the declared type. Getters returning a primitive map a null reply to false, 0
 * or 0L. On the receiving end, apply calls the getter on its proxy, which forwards to its own
 * delegate or handler, and boxes the result. Nothing is cached, so every call repeats the delegate
 * call or the bridge round trip.
 */
package com.lorradex.bridge4;

import android.util.SparseArray;

import com.lorradex.meta.ClassMeta;
import com.lorradex.service.ATSKeep;

import java.util.function.Function;

import org.json.JSONArray;
import org.json.JSONObject;

// Forwards calls to a local delegate or, as numbered SparseArray messages, to a bridged Function.
@ClassMeta(value = {0, 1, 1941, 113})
@ATSKeep
public class SettingsProxy
        implements CsjSettings, Function {
    // Ids 1 to 32 are tags shared with the other end of the bridge. Only the values matter, not
    // the order the constants are declared in.
    public static final int METH_IS_VISIBLE = 7;
    // Ids 1 to 32 are each used exactly once, so 33 is the lowest free positive id.
    public static final int METH_GET_PRIORITY = 11;
    public static final int METH_GET_TIMEOUT = 10;
    public static final int METH_GET_EXTRAS = 14;
    public static final int METH_IS_COMPRESSED = 5;
    public static final int METH_IS_OFFLINE = 6;
    public static final int METH_GET_CREATED_AT = 9;
    public static final int METH_GET_SETTINGS = 16;
    public static final int METH_GET_LAST_UPDATE = 18;
    public static final int METH_GET_ITEMS = 17;
    public static final int METH_GET_LABEL = 4;
    public static final int METH_GET_NAME = 3;
    public static final int METH_GET_WEIGHT = 13;
    public static final int METH_IS_READY = 21;
    public static final int METH_GET_DEFAULTS = 15;
    public static final int METH_GET_TOKEN = 2;
    public static final int METH_IS_ACTIVE = 1;
    public static final int METH_GET_RETRY_COUNT = 12;
    public static final int METH_GET_WIDTH = 22;
    public static final int METH_GET_HEIGHT = 19;
    public static final int METH_IS_DEBUG = 8;
    public static final int METH_GET_HEADERS = 20;
    public static final int METH_IS_CYPHER_V4_ENABLED = 23;
    public static final int METH_IS_FILE_ATTACH_ENABLED = 24;
    public static final int METH_USE_LATEST_CIPHER = 25;
    public static final int METH_GET_DIRECT_CONNECT_THRESHOLD = 26;
    public static final int METH_GET_FAIL_WINDOW_MILLIS = 27;
    public static final int METH_GET_DIRECT_HOSTS = 28;
    public static final int METH_GET_SETTINGS_JSON = 29;
    public static final int METH_GET_URL = 30;
    public static final int METH_GET_MIRROR_URL = 31;
    public static final int METH_IS_ENCRYPT_REQUIRED = 32;

    // Control ids that only apply handles: -5 returns the current target, and -4 rebinds to the
    // Function in slot 1.
    public static final int METH_DELEGATE = -5;
    public static final int METH_BIND = -4;
    // Each constructor sets one of these fields, and METH_BIND clears delegate when it sets
    // handler.
    public volatile Function handler;
    public volatile CsjSettings delegate;

    public SettingsProxy(Function binder) {
        super();
        this.handler = binder;
    }

    public SettingsProxy(CsjSettings listener) {
        super();
        this.delegate = (CsjSettings) listener;
    }

    // Receiving end: dispatches on the Integer in slot 0 and boxes primitive results, so a boolean
    // comes back as Boolean and a long as Long. Only getItems and getDirectHosts read an argument,
    // from slot 1.
    // Unknown ids return null.
    @Override
    public Object apply(Object data) {
        SparseArray<Object> out = null;
        SparseArray<Object> in = (SparseArray<Object>) data;
        Object i1 = null;
        // Slot 0 must be an Integer; without it, apply fails before dispatch.
        Integer id = (Integer) in.get(0);

        switch (id.intValue()) {
            case METH_DELEGATE: // delegate
                return delegate != null ? delegate : handler;

            case METH_BIND: {
                Function function = (Function) in.get(1);
                // A null Function leaves the binding unchanged. A non-null one sends every later
                // call over the bridge, even if a delegate was set before.
                if (function != null) {
                    handler = function;
                    delegate = null;
                }
                break;
            }
            case METH_IS_VISIBLE: // isVisible
                return Boolean.valueOf(isVisible());
            case METH_GET_PRIORITY: // getPriority
                return Integer.valueOf(getPriority());
            case METH_GET_TIMEOUT: // getTimeout
                return Integer.valueOf(getTimeout());
            case METH_GET_EXTRAS: // getExtras
                return getExtras();
            case METH_IS_COMPRESSED: // isCompressed
                return Boolean.valueOf(isCompressed());
            case METH_GET_ITEMS: // getItems
                i1 = in.get(1);
                // getItems reads its String from slot 1, the slot its forwarding method writes it
                // to, and a null String arrives as null.
                return getItems((String) i1);
            case METH_GET_LAST_UPDATE: // getLastUpdate
                // Longs are boxed as Long, and the calling side casts the reply back to Long, so
                // both sides must keep this type.
                return Long.valueOf(getLastUpdate());
            case METH_GET_LABEL: // getLabel
                return getLabel();
            case METH_GET_NAME: // getName
                return getName();
            case METH_GET_WEIGHT: // getWeight
                return Integer.valueOf(getWeight());
            case METH_GET_SETTINGS: // getSettings
                return getSettings();
            case METH_GET_CREATED_AT: // getCreatedAt
                return Long.valueOf(getCreatedAt());
            case METH_IS_READY: // isReady
                return Boolean.valueOf(isReady());
            case METH_GET_TOKEN: // getToken
                return getToken();
            case METH_GET_DEFAULTS: // getDefaults
                return getDefaults();
            case METH_IS_ACTIVE: // isActive
                return Boolean.valueOf(isActive());
            case METH_GET_RETRY_COUNT: // getRetryCount
                return Integer.valueOf(getRetryCount());
            case METH_GET_WIDTH: // getWidth
                return Integer.valueOf(getWidth());
            case METH_GET_HEIGHT: // getHeight
                return Integer.valueOf(getHeight());
            case METH_IS_OFFLINE: // isOffline
                return Boolean.valueOf(isOffline());
            case METH_IS_DEBUG: // isDebug
                return Boolean.valueOf(isDebug());
            case METH_GET_HEADERS: // getHeaders
                return getHeaders();
            case METH_IS_CYPHER_V4_ENABLED: // isCypherV4Enabled
                return Boolean.valueOf(isCypherV4Enabled());
            case METH_IS_FILE_ATTACH_ENABLED: // isFileAttachEnabled
                return Boolean.valueOf(isFileAttachEnabled());
            case METH_USE_LATEST_CIPHER: // useLatestCipher
                return Boolean.valueOf(useLatestCipher());
            case METH_GET_DIRECT_CONNECT_THRESHOLD: // getDirectConnectThreshold
                return Integer.valueOf(getDirectConnectThreshold());
            case METH_GET_FAIL_WINDOW_MILLIS: // getFailWindowMillis
                return Long.valueOf(getFailWindowMillis());
            case METH_GET_DIRECT_HOSTS: // getDirectHosts
                i1 = in.get(1);
                return getDirectHosts((String) i1);
            case METH_GET_SETTINGS_JSON: // getSettingsJson
                return getSettingsJson();
            case METH_GET_URL: // getUrl
                return getUrl();
            case METH_GET_MIRROR_URL: // getMirrorUrl
                return getMirrorUrl();
            case METH_IS_ENCRYPT_REQUIRED: // isEncryptRequired
                return Boolean.valueOf(isEncryptRequired());
            default:
        }
        // Only METH_BIND and unknown ids reach this return.
        return out;
    }

    @Override
    public int hashCode() {
        // Hash and equality use handler first, then delegate, so two proxies around one Function
        // hash the same.
        if (handler != null) {
            return handler.hashCode();
        } else if (delegate != null) {
            return delegate.hashCode();
        } else {
            return super.hashCode();
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        } else if (handler != null) {
            return obj.equals(handler);
        } else if (delegate != null) {
            return obj.equals(delegate);
        } else {
            return super.equals(obj);
        }
    }

    @Override
    public boolean isVisible() {
        CsjSettings delegate;
        // delegate is read once into a local, so a concurrent METH_BIND clearing it cannot make
        // the checked value null before the call.
        if ((delegate = this.delegate) != null) {
            return delegate.isVisible();
        } else {
            SparseArray<Object> inp = new SparseArray<Object>();
            inp.put(0, METH_IS_VISIBLE);
            Object result;
            // A null reply reads as false; the shown apply sends null for an id it does not know.
            return (result = handler.apply(inp)) != null ? ((Boolean) result).booleanValue() : false;
        }
    }

    @Override
    public int getPriority() {
        CsjSettings delegate;
        if ((delegate = this.delegate) != null) {
            return delegate.getPriority();
        } else {
            SparseArray<Object> inp = new SparseArray<Object>();
            inp.put(0, METH_GET_PRIORITY);
            Object result;
            // Sends id 11 alone; the Integer reply is unboxed, and null becomes 0.
            return (result = handler.apply(inp)) != null ? ((Integer) result).intValue() : 0;
        }
    }

    @Override
    public int getTimeout() {
        CsjSettings delegate;
        if ((delegate = this.delegate) != null) {
            return delegate.getTimeout();
        } else {
            SparseArray<Object> inp = new SparseArray<Object>();
            inp.put(0, METH_GET_TIMEOUT);
            Object result;
            // Uses id 10. A missing reply gives 0, which cannot be told apart from a real 0.
            return (result = handler.apply(inp)) != null ? ((Integer) result).intValue() : 0;
        }
    }

    @Override
    public JSONObject getExtras() {
        CsjSettings delegate;
        if ((delegate = this.delegate) != null) {
            return delegate.getExtras();
        } else {
            SparseArray<Object> inp = new SparseArray<Object>();
            inp.put(0, METH_GET_EXTRAS);
            // Object results are cast with no default. A null reply returns null, and any other
            // reply must be a JSONObject.
            return (JSONObject) handler.apply(inp);
        }
    }

    @Override
    public boolean isCompressed() {
        CsjSettings delegate;
        if ((delegate = this.delegate) != null) {
            return delegate.isCompressed();
        } else {
            SparseArray<Object> inp = new SparseArray<Object>();
            inp.put(0, METH_IS_COMPRESSED);
            Object result;
            // Uses id 5; a null reply reads as false.
            return (result = handler.apply(inp)) != null ? ((Boolean) result).booleanValue() : false;
        }
    }

    @Override
    public JSONArray getItems(String a0) {
        CsjSettings delegate;
        if ((delegate = this.delegate) != null) {
            return delegate.getItems(a0);
        } else {
            SparseArray<Object> inp = new SparseArray<Object>();
            inp.put(0, METH_GET_ITEMS);
            // The String goes in slot 1, where apply reads it for id 17.
            inp.put(1, a0);
            return (JSONArray) handler.apply(inp);
        }
    }

    @Override
    public long getLastUpdate() {
        CsjSettings delegate;
        if ((delegate = this.delegate) != null) {
            return delegate.getLastUpdate();
        } else {
            SparseArray<Object> inp = new SparseArray<Object>();
            inp.put(0, METH_GET_LAST_UPDATE);
            Object result;
            // A null reply gives 0L. Any other reply must be a Long, not an Integer, or the cast
            // throws.
            return (result = handler.apply(inp)) != null ? ((Long) result).longValue() : 0L;
        }
    }

    @Override
    public String getLabel() {
        CsjSettings delegate;
        if ((delegate = this.delegate) != null) {
            return delegate.getLabel();
        } else {
            SparseArray<Object> inp = new SparseArray<Object>();
            inp.put(0, METH_GET_LABEL);
            // String results are cast directly, so a null reply passes through unchanged.
            return (String) handler.apply(inp);
        }
    }

    @Override
    public String getName() {
        CsjSettings delegate;
        if ((delegate = this.delegate) != null) {
            return delegate.getName();
        } else {
            SparseArray<Object> inp = new SparseArray<Object>();
            inp.put(0, METH_GET_NAME);
            // Uses id 3; a null reply is returned as null.
            return (String) handler.apply(inp);
        }
    }

    @Override
    public int getWeight() {
        CsjSettings delegate;
        if ((delegate = this.delegate) != null) {
            return delegate.getWeight();
        } else {
            SparseArray<Object> inp = new SparseArray<Object>();
            inp.put(0, METH_GET_WEIGHT);
            // Uses id 13. The reply must be an Integer, since the receiver boxes getWeight with
            // Integer.valueOf.
            Object result;
            return (result = handler.apply(inp)) != null ? ((Integer) result).intValue() : 0;
        }
    }

    @Override
    public JSONObject getSettings() {
        CsjSettings delegate;
        if ((delegate = this.delegate) != null) {
            return delegate.getSettings();
        } else {
            SparseArray<Object> inp = new SparseArray<Object>();
            inp.put(0, METH_GET_SETTINGS);
            // Uses id 16, and the reply is cast to JSONObject.
            return (JSONObject) handler.apply(inp);
        }
    }

    @Override
    public long getCreatedAt() {
        CsjSettings delegate;
        if ((delegate = this.delegate) != null) {
            return delegate.getCreatedAt();
        } else {
            SparseArray<Object> inp = new SparseArray<Object>();
            inp.put(0, METH_GET_CREATED_AT);
            Object result;
            // Uses id 9 and handles the reply like getLastUpdate: Long when present, 0L when null.
            return (result = handler.apply(inp)) != null ? ((Long) result).longValue() : 0L;
        }
    }

    @Override
    public boolean isReady() {
        CsjSettings delegate;
        if ((delegate = this.delegate) != null) {
            return delegate.isReady();
        } else {
            SparseArray<Object> inp = new SparseArray<Object>();
            inp.put(0, METH_IS_READY);
            Object result;
            // Uses id 21, which comes after the ids of getHeight and getHeaders, so ids do not
            // follow declaration order.
            return (result = handler.apply(inp)) != null ? ((Boolean) result).booleanValue() : false;
        }
    }

    @Override
    public String getToken() {
        CsjSettings delegate;
        if ((delegate = this.delegate) != null) {
            return delegate.getToken();
        } else {
            SparseArray<Object> inp = new SparseArray<Object>();
            inp.put(0, METH_GET_TOKEN);
            // Uses id 2; the reply is cast to String, and null passes through.
            return (String) handler.apply(inp);
        }
    }

    @Override
    public JSONObject getDefaults() {
        CsjSettings delegate;
        if ((delegate = this.delegate) != null) {
            return delegate.getDefaults();
        } else {
            SparseArray<Object> inp = new SparseArray<Object>();
            inp.put(0, METH_GET_DEFAULTS);
            return (JSONObject) handler.apply(inp);
        }
    }

    @Override
    public boolean isActive() {
        CsjSettings delegate;
        if ((delegate = this.delegate) != null) {
            return delegate.isActive();
        } else {
            SparseArray<Object> inp = new SparseArray<Object>();
            inp.put(0, METH_IS_ACTIVE);
            Object result;
            // Id 1 here belongs to this class's table alone. StoreProxy's isActive uses id 2, and
            // each apply dispatches only on its own constants.
            return (result = handler.apply(inp)) != null ? ((Boolean) result).booleanValue() : false;
        }
    }

    @Override
    public int getRetryCount() {
        CsjSettings delegate;
        if ((delegate = this.delegate) != null) {
            return delegate.getRetryCount();
        } else {
            SparseArray<Object> inp = new SparseArray<Object>();
            inp.put(0, METH_GET_RETRY_COUNT);
            Object result;
            // Uses id 12; a null reply becomes 0.
            return (result = handler.apply(inp)) != null ? ((Integer) result).intValue() : 0;
        }
    }

    @Override
    public int getWidth() {
        CsjSettings delegate;
        if ((delegate = this.delegate) != null) {
            return delegate.getWidth();
        } else {
            SparseArray<Object> inp = new SparseArray<Object>();
            inp.put(0, METH_GET_WIDTH);
            Object result;
            // Uses id 22. Example: a reply of Integer 320 returns 320, and null returns 0.
            return (result = handler.apply(inp)) != null ? ((Integer) result).intValue() : 0;
        }
    }

    @Override
    public int getHeight() {
        CsjSettings delegate;
        if ((delegate = this.delegate) != null) {
            return delegate.getHeight();
        } else {
            SparseArray<Object> inp = new SparseArray<Object>();
            inp.put(0, METH_GET_HEIGHT);
            Object result;
            // Uses id 19; it is handled like getWidth.
            return (result = handler.apply(inp)) != null ? ((Integer) result).intValue() : 0;
        }
    }

    @Override
    public boolean isOffline() {
        CsjSettings delegate;
        if ((delegate = this.delegate) != null) {
            return delegate.isOffline();
        } else {
            SparseArray<Object> inp = new SparseArray<Object>();
            inp.put(0, METH_IS_OFFLINE);
            Object result;
            // Uses id 6; a null reply reads as false.
            return (result = handler.apply(inp)) != null ? ((Boolean) result).booleanValue() : false;
        }
    }

    @Override
    public boolean isDebug() {
        CsjSettings delegate;
        if ((delegate = this.delegate) != null) {
            return delegate.isDebug();
        } else {
            SparseArray<Object> inp = new SparseArray<Object>();
            inp.put(0, METH_IS_DEBUG);
            Object result;
            // Uses id 8; a null reply reads as false.
            return (result = handler.apply(inp)) != null ? ((Boolean) result).booleanValue() : false;
        }
    }

    @Override
    public JSONObject getHeaders() {
        CsjSettings delegate;
        if ((delegate = this.delegate) != null) {
            return delegate.getHeaders();
        } else {
            SparseArray<Object> inp = new SparseArray<Object>();
            inp.put(0, METH_GET_HEADERS);
            // Uses id 20; the result is a JSONObject or null.
            return (JSONObject) handler.apply(inp);
        }
    }

    @Override
    public boolean isCypherV4Enabled() {
        CsjSettings delegate;
        if ((delegate = this.delegate) != null) {
            return delegate.isCypherV4Enabled();
        } else {
            SparseArray<Object> inp = new SparseArray<Object>();
            inp.put(0, METH_IS_CYPHER_V4_ENABLED);
            Object result;
            // Uses id 23. The reply must be a Boolean, because an unboxing cast is applied to
            // anything non-null.
            return (result = handler.apply(inp)) != null ? ((Boolean) result).booleanValue() : false;
        }
    }

    @Override
    public boolean isFileAttachEnabled() {
        CsjSettings delegate;
        if ((delegate = this.delegate) != null) {
            return delegate.isFileAttachEnabled();
        } else {
            SparseArray<Object> inp = new SparseArray<Object>();
            inp.put(0, METH_IS_FILE_ATTACH_ENABLED);
            Object result;
            // Uses id 24, with the same Boolean handling.
            return (result = handler.apply(inp)) != null ? ((Boolean) result).booleanValue() : false;
        }
    }

    @Override
    public boolean useLatestCipher() {
        CsjSettings delegate;
        if ((delegate = this.delegate) != null) {
            return delegate.useLatestCipher();
        } else {
            SparseArray<Object> inp = new SparseArray<Object>();
            inp.put(0, METH_USE_LATEST_CIPHER);
            Object result;
            // Uses id 25, with the same Boolean handling.
            return (result = handler.apply(inp)) != null ? ((Boolean) result).booleanValue() : false;
        }
    }

    @Override
    public int getDirectConnectThreshold() {
        CsjSettings delegate;
        if ((delegate = this.delegate) != null) {
            return delegate.getDirectConnectThreshold();
        } else {
            SparseArray<Object> inp = new SparseArray<Object>();
            inp.put(0, METH_GET_DIRECT_CONNECT_THRESHOLD);
            Object result;
            // Uses id 26; the Integer reply is unboxed, and null becomes 0.
            return (result = handler.apply(inp)) != null ? ((Integer) result).intValue() : 0;
        }
    }

    @Override
    public long getFailWindowMillis() {
        CsjSettings delegate;
        if ((delegate = this.delegate) != null) {
            return delegate.getFailWindowMillis();
        } else {
            SparseArray<Object> inp = new SparseArray<Object>();
            inp.put(0, METH_GET_FAIL_WINDOW_MILLIS);
            Object result;
            // Uses id 27. Example: a reply of Long 30000 returns 30000L, while an Integer 30000
            // would fail the Long cast.
            return (result = handler.apply(inp)) != null ? ((Long) result).longValue() : 0L;
        }
    }

    @Override
    public JSONArray getDirectHosts(String a0) {
        CsjSettings delegate;
        if ((delegate = this.delegate) != null) {
            return delegate.getDirectHosts(a0);
        } else {
            SparseArray<Object> inp = new SparseArray<Object>();
            inp.put(0, METH_GET_DIRECT_HOSTS);
            // Slot 1 carries the String for id 28, as it does for getItems.
            inp.put(1, a0);
            return (JSONArray) handler.apply(inp);
        }
    }

    @Override
    public JSONObject getSettingsJson() {
        CsjSettings delegate;
        if ((delegate = this.delegate) != null) {
            return delegate.getSettingsJson();
        } else {
            SparseArray<Object> inp = new SparseArray<Object>();
            inp.put(0, METH_GET_SETTINGS_JSON);
            // Uses id 29; the reply is cast to JSONObject.
            return (JSONObject) handler.apply(inp);
        }
    }

    @Override
    public String getUrl() {
        CsjSettings delegate;
        if ((delegate = this.delegate) != null) {
            return delegate.getUrl();
        } else {
            SparseArray<Object> inp = new SparseArray<Object>();
            inp.put(0, METH_GET_URL);
            // Uses id 30; null passes through.
            return (String) handler.apply(inp);
        }
    }

    @Override
    public String getMirrorUrl() {
        CsjSettings delegate;
        if ((delegate = this.delegate) != null) {
            return delegate.getMirrorUrl();
        } else {
            SparseArray<Object> inp = new SparseArray<Object>();
            inp.put(0, METH_GET_MIRROR_URL);
            // Uses id 31; null passes through.
            return (String) handler.apply(inp);
        }
    }

    @Override
    public boolean isEncryptRequired() {
        CsjSettings delegate;
        if ((delegate = this.delegate) != null) {
            return delegate.isEncryptRequired();
        } else {
            SparseArray<Object> inp = new SparseArray<Object>();
            inp.put(0, METH_IS_ENCRYPT_REQUIRED);
            Object result;
            // Uses id 32, the highest method id; a null reply reads as false.
            return (result = handler.apply(inp)) != null ? ((Boolean) result).booleanValue() : false;
        }
    }
}
