package com.lorradex.device;

import android.text.TextUtils;

import com.lorradex.bridge4.CipherCodec;
import com.lorradex.meta.ClassMeta;
import com.lorradex.service.ServiceLocator;
import com.lorradex.storage.KeyValueStore;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Device-id-specific JSON operations.
 *
 * <p>Writes device-id JSON data for statistics and upload payloads,
 * including did / ab-device-id diff handling, encrypted request context
 * persistence and last-update timestamp tracking.
 */
@ClassMeta(n = {0, 1, 470, 26})
public final class DeviceIdHelper {

    /**
     * Key-value store key for caching the last update timestamp.
     */
    private static final String KEY_LAST_UPDATE_TIME = "dev6105";

    /**
     * Key-value store key for caching the last request context.
     */
    private static final String KEY_LAST_REQUEST_CONTEXT = "dev6103";

    /**
     * Key-value store key for caching the current request context.
     */
    private static final String KEY_CURRENT_REQUEST_CONTEXT = "dev6104";

    // Long.MIN_VALUE means "not loaded yet" and is kept apart from 0, which is the stored default
    // for "never set". A cached 0 is served from memory without touching storage.
    private static volatile long cachedTimestamp = Long.MIN_VALUE;

    // ==================== ID reads ====================

    /**
     * Adds last_did and last_ab_device_id to JSON object if non-empty.
     */
    public static void fillLastIds(JSONObject jsonObject) throws JSONException {
        if (jsonObject == null) return;
        putIfNotEmpty(jsonObject, "last_did", DeviceIdProvider.getLastDid());
        putIfNotEmpty(jsonObject, "last_ab_device_id", DeviceIdProvider.getLastAbDeviceId());
    }

    /**
     * Adds last_ab_device_id to JSON object if non-empty.
     */
    public static void fillLastAbDeviceId(JSONObject jsonObject) throws JSONException {
        if (jsonObject == null) return;
        // This reads getStoredAbDeviceId, a different source from the getLastAbDeviceId used in
        // fillLastIds.
        putIfNotEmpty(jsonObject, "last_ab_device_id", DeviceIdProvider.getStoredAbDeviceId());
    }

    /**
     * Puts key-value pair into JSON object if value is not empty.
     */
    public static void putIfNotEmpty(JSONObject jsonObject, String key, String value) throws JSONException {
        // Empty keys and values are skipped, so no key is ever written with "" as its value.
        if (jsonObject == null || TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) return;
        jsonObject.put(key, value);
    }

    // ==================== Extract from JSON ====================

    /**
     * First non-empty id in JSON: ab_device_id, then settings_device_id.
     */
    public static String getDeviceId(JSONObject jsonObject) {
        if (jsonObject == null) return null;
        // optString gives "" for a missing key, and the helper turns that into null, so an empty
        // ab_device_id falls through to settings_device_id.
        String id = optNonEmptyString(jsonObject, "ab_device_id");
        if (!TextUtils.isEmpty(id)) return id;
        return optNonEmptyString(jsonObject, "settings_device_id");
    }

    /**
     * Reads the ab_device_id from JSON, returning null if absent or empty.
     */
    public static String getAbDeviceId(JSONObject jsonObject) {
        if (jsonObject == null) return null;
        return optNonEmptyString(jsonObject, "ab_device_id");
    }

    /**
     * Whether device_id changed relative to last.
     */
    public static boolean isDeviceIdChanged(String lastDeviceId, String currentDeviceId) {
        // An empty current id never counts as a change. For example, last null with current "a" is
        // a change, last "a" with current "" is not, and last "a" with current "a" is not.
        return !TextUtils.isEmpty(currentDeviceId) && !TextUtils.equals(lastDeviceId, currentDeviceId);
    }

    // ==================== Persistence ====================

    /**
     * Loads last request context from persistent storage.
     */
    public static JSONObject loadLastRequestContext() {
        try {
            String stored = KeyValueStore.getInstance().getString(KEY_LAST_REQUEST_CONTEXT, "");
            // A missing or empty entry yields an empty object. These loaders never return null and
            // never throw; any failure in decoding or parsing also ends in an empty object.
            if (TextUtils.isEmpty(stored)) return new JSONObject();

            CipherCodec encrypt = (CipherCodec) ServiceLocator.get("encrypt_service");
            // The stored string goes through the "encrypt_service" codec before parsing; an empty
            // result is treated like a missing entry.
            String decrypted = encrypt.sign(stored);
            if (TextUtils.isEmpty(decrypted)) return new JSONObject();

            return new JSONObject(decrypted);
        } catch (Throwable e) {
            return new JSONObject();
        }
    }

    /**
     * Saves request context to persistent storage.
     */
    public static void saveLastRequestContext(JSONObject requestContext) {
        try {
            // A null context is stored as an empty object, which overwrites whatever was saved
            // before. Failures are dropped, leaving the old entry in place.
            JSONObject ctx = requestContext != null ? requestContext : new JSONObject();
            CipherCodec encrypt = (CipherCodec) ServiceLocator.get("encrypt_service");
            String encrypted = encrypt.hashString(ctx.toString());
            KeyValueStore.getInstance().putString(KEY_LAST_REQUEST_CONTEXT, encrypted);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Loads current request context from persistent storage.
     */
    public static JSONObject loadCurrentRequestContext() {
        try {
            String stored = KeyValueStore.getInstance().getString(KEY_CURRENT_REQUEST_CONTEXT, "");
            if (TextUtils.isEmpty(stored)) return new JSONObject();

            CipherCodec encrypt = (CipherCodec) ServiceLocator.get("encrypt_service");
            String decrypted = encrypt.sign(stored);
            if (TextUtils.isEmpty(decrypted)) return new JSONObject();

            return new JSONObject(decrypted);
        } catch (Throwable e) {
            return new JSONObject();
        }
    }

    /**
     * Saves current request context to persistent storage.
     */
    public static void saveCurrentRequestContext(JSONObject requestContext) {
        try {
            JSONObject ctx = requestContext != null ? requestContext : new JSONObject();
            CipherCodec encrypt = (CipherCodec) ServiceLocator.get("encrypt_service");
            String encrypted = encrypt.hashString(ctx.toString());
            KeyValueStore.getInstance().putString(KEY_CURRENT_REQUEST_CONTEXT, encrypted);
        } catch (Throwable ignored) {
        }
    }

    // ==================== JSON write operations ====================

    /**
     * Deep-copies a device object for preserving the current-request snapshot.
     *
     * @param originalDevice the device JSON to copy, may be null
     * @return snapshot JSONObject
     */
    public static JSONObject copyDevice(JSONObject originalDevice) throws JSONException {
        return deepCopyJson(originalDevice);
    }

    /**
     * Safely extracts the device JSON object from a parent JSON, returns null if absent.
     *
     * @param parentJson parent JSON object, may be null
     * @return device JSONObject or null
     */
    public static JSONObject getDevice(JSONObject parentJson) {
        // optJSONObject gives null when "device" is missing or is not an object.
        return parentJson != null ? parentJson.optJSONObject("device") : null;
    }

    /**
     * Writes ab-device-id diff metadata into JSON.
     *
     * <p>When ab-device-id changes, also writes the last/current ab-device-id
     * values and the last/current request context snapshots.
     *
     * @param jsonObject        JSON payload to write into
     * @param currentDevice     current device JSON, copied as current request context
     * @param lastAbDeviceId    previous ab-device-id
     * @param currentAbDeviceId current ab-device-id
     */
    public static void fillAbDeviceDiff(JSONObject jsonObject,
                                        JSONObject currentDevice,
                                        String lastAbDeviceId,
                                        String currentAbDeviceId) throws JSONException {
        if (jsonObject == null) return;

        // last_update timestamp
        long lastUpdateTime = getMillisSinceCached(System.currentTimeMillis());
        // This writes the elapsed milliseconds, or -1, rather than the timestamp itself. This
        // method never updates the cache.
        jsonObject.put("last_update", lastUpdateTime);

        // ab_device_id_diff
        boolean abDiff = isDeviceIdChanged(lastAbDeviceId, currentAbDeviceId);
        // The flag is always written as 0 or 1, but the id and context fields follow only when it
        // is 1.
        jsonObject.put("ab_device_id_diff", abDiff ? 1 : 0);

        if (abDiff) {
            // A serialized copy is taken so later edits to currentDevice do not alter this
            // payload. A null device becomes an empty object.
            JSONObject current = copyDevice(currentDevice);
            // The last context is only read here; storing the new context is left to the caller.
            JSONObject lastCtx = loadLastRequestContext();

            jsonObject.put("ab_device_id", nullToEmpty(currentAbDeviceId));
            jsonObject.put("last_ab_device_id", nullToEmpty(lastAbDeviceId));
            jsonObject.put("last_request_context", lastCtx);
            jsonObject.put("current_request_context", current);
        }
    }

    // ==================== Timestamp management ====================

    /**
     * Returns the cached last-update timestamp in milliseconds (0 if unset).
     */
    public static long getCachedTimestamp() {
        long cached = cachedTimestamp;
        if (cached != Long.MIN_VALUE) {
            return cached;
        }
        try {
            long stored = KeyValueStore.getInstance().getLong(KEY_LAST_UPDATE_TIME, 0L);
            // The loaded value is cached even when it is 0, so storage is read once until
            // clearCachedTimestamp runs. If getLong throws, the cache stays unset and the next
            // call tries storage again.
            cachedTimestamp = stored;
            return stored;
        } catch (Throwable e) {
            return 0L;
        }
    }

    /**
     * Sets the last-update timestamp cache.
     *
     * @param timestamp epoch millis to cache; values {@code <= 0} are ignored
     */
    public static void setCachedTimestamp(long timestamp) {
        if (timestamp <= 0) return;
        // Memory is updated before the store write, so a failed putLong still leaves the new value
        // visible for this process.
        cachedTimestamp = timestamp;
        try {
            KeyValueStore.getInstance().putLong(KEY_LAST_UPDATE_TIME, timestamp);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Clears timestamp cache so the next read reloads it from storage.
     */
    public static void clearCachedTimestamp() {
        // Only the memory cache is reset; the stored value stays and is reloaded on the next read.
        cachedTimestamp = Long.MIN_VALUE;
    }

    /**
     * Milliseconds since the cached timestamp.
     *
     * @param currentTimeMs current time
     * @return elapsed ms, or -1 when unset / future
     */
    public static long getMillisSinceCached(long currentTimeMs) {
        long lastTime = getCachedTimestamp();
        // Unset (0) and non-positive timestamps give -1, and so does a clock earlier than the
        // cache. For example, cached 1000 and now 4500 give 3500, while now 900 gives -1.
        if (lastTime <= 0) return -1L;
        long diff = currentTimeMs - lastTime;
        return diff < 0 ? -1L : diff;
    }

    /**
     * Writes did-diff, ab-device-id-diff and device payloads into upload JSON.
     *
     * @param outUploadJson output top-level JSON
     * @param snapshot      snapshot of current ids and device payloads
     */
    public static void fillSnapshotDiff(JSONObject outUploadJson, DeviceSnapshot snapshot)
            throws JSONException {
        if (outUploadJson == null || snapshot == null) return;

        boolean didChanged = isDeviceIdChanged(snapshot.lastDid, snapshot.did);
        boolean abDiff = isDeviceIdChanged(snapshot.lastAbDeviceId, snapshot.abDeviceId);
        // Both flags are always present. The did and ab fields below are added independently, only
        // for the id that changed.
        outUploadJson.put("did_diff", didChanged ? 1 : 0);
        outUploadJson.put("ab_device_id_diff", abDiff ? 1 : 0);

        // did diff
        if (didChanged) {
            outUploadJson.put("did", nullToEmpty(snapshot.did));
            outUploadJson.put("last_did", nullToEmpty(snapshot.lastDid));
        }

        // ab_device_id diff
        if (abDiff) {
            outUploadJson.put("ab_device_id", nullToEmpty(snapshot.abDeviceId));
            outUploadJson.put("last_ab_device_id", nullToEmpty(snapshot.lastAbDeviceId));
        }

        // device diff payloads
        if (didChanged || abDiff) {
            // A caller-supplied current device wins; otherwise the "device" child of rawDevice is
            // deep-copied, which yields an empty object when absent.
            JSONObject currentDevice = snapshot.currentDevice != null
                    ? snapshot.currentDevice
                    : getDeviceCopy(snapshot.rawDevice);
            // When any id changed, last_device and current_device are both always written, with an
            // empty object standing in for a missing value.
            outUploadJson.put("last_device", snapshot.lastDevice != null ? snapshot.lastDevice : new JSONObject());
            outUploadJson.put("current_device", currentDevice != null ? currentDevice : new JSONObject());
        }
    }

    private static String optNonEmptyString(JSONObject jsonObject, String key) {
        String s = jsonObject.optString(key);
        return TextUtils.isEmpty(s) ? null : s;
    }

    private static String nullToEmpty(String value) {
        return value == null ? "" : value;
    }

    // The copy is made by serializing and reparsing. A null source or a failure gives an empty
    // object, never null.
    private static JSONObject deepCopyJson(JSONObject source) {
        if (source == null) return new JSONObject();
        try {
            return new JSONObject(source.toString());
        } catch (Throwable ignored) {
            return new JSONObject();
        }
    }

    /**
     * Deep copy of the parent's "device" object; empty when the parent or the device is absent.
     */
    public static JSONObject getDeviceCopy(JSONObject parentJson) {
        if (parentJson == null) return new JSONObject();
        return deepCopyJson(parentJson.optJSONObject("device"));
    }

    // ==================== Helper class ====================

    /**
     * Immutable snapshot of current ids and device payloads for diff calculation.
     */
    @ClassMeta(n = {0, 1, 470, 48})
    public static final class DeviceSnapshot {
        // The fields are final, but the JSON objects are held by reference and not copied, so
        // their contents can still change.
        public final JSONObject rawDevice;
        public final String lastDid;
        public final String did;
        public final String lastAbDeviceId;
        public final String abDeviceId;
        public final JSONObject lastDevice;
        public final JSONObject currentDevice;

        public DeviceSnapshot(JSONObject rawDevice,
                              String lastDid,
                              String did,
                              String lastAbDeviceId,
                              String abDeviceId,
                              JSONObject lastDevice,
                              JSONObject currentDevice) {
            this.rawDevice = rawDevice;
            this.lastDid = lastDid;
            this.did = did;
            this.lastAbDeviceId = lastAbDeviceId;
            this.abDeviceId = abDeviceId;
            this.lastDevice = lastDevice;
            this.currentDevice = currentDevice;
        }
    }
}
