package com.lorradex.device;

import android.text.TextUtils;

import com.lorradex.storage.KeyValueStore;

import org.json.JSONObject;

/**
 * The device ids the settings server hands out (the device id and the ab-device-id), kept in the
 * SDK's key-value store with the ids they replaced.
 */
public final class DeviceIdProvider {

    private static final String KEY_DID = "dev6100";
    private static final String KEY_LAST_DID = "dev6101";
    private static final String KEY_AB_DEVICE_ID = "dev6102";
    private static final String KEY_LAST_AB_DEVICE_ID = "dev6106";

    // The current device id; null before a settings response has named one.
    public static String getId() {
        return read(KEY_DID);
    }

    public static String getLastDid() {
        return read(KEY_LAST_DID);
    }

    // The ab-device-id of the latest settings response.
    public static String getStoredAbDeviceId() {
        return read(KEY_AB_DEVICE_ID);
    }

    // The ab-device-id the latest one replaced.
    public static String getLastAbDeviceId() {
        return read(KEY_LAST_AB_DEVICE_ID);
    }

    // Takes the ids of a settings response. A changed id moves the old one to "last"; a changed
    // ab-device-id also moves the current request context to the last one, keeps this request's
    // device as the current one and stamps the change time. An empty id changes nothing.
    public static void update(JSONObject response, JSONObject requestDevice) {
        if (response == null) {
            return;
        }
        try {
            KeyValueStore store = KeyValueStore.getInstance();
            String did = DeviceIdHelper.getDeviceId(response);
            String oldDid = getId();
            if (DeviceIdHelper.isDeviceIdChanged(oldDid, did)) {
                store.putString(KEY_LAST_DID, oldDid != null ? oldDid : "");
                store.putString(KEY_DID, did);
            }
            String abDeviceId = DeviceIdHelper.getAbDeviceId(response);
            String oldAbDeviceId = getStoredAbDeviceId();
            if (DeviceIdHelper.isDeviceIdChanged(oldAbDeviceId, abDeviceId)) {
                store.putString(KEY_LAST_AB_DEVICE_ID, oldAbDeviceId != null ? oldAbDeviceId : "");
                store.putString(KEY_AB_DEVICE_ID, abDeviceId);
                DeviceIdHelper.saveLastRequestContext(DeviceIdHelper.loadCurrentRequestContext());
                DeviceIdHelper.saveCurrentRequestContext(DeviceIdHelper.copyDevice(requestDevice));
                DeviceIdHelper.setCachedTimestamp(System.currentTimeMillis());
            }
        } catch (Throwable ignored) {
        }
    }

    private static String read(String key) {
        try {
            String value = KeyValueStore.getInstance().getString(key, null);
            return TextUtils.isEmpty(value) ? null : value;
        } catch (Throwable t) {
            return null;
        }
    }
}
