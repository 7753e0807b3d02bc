package com.lorradex.bridge4;

import com.lorradex.service.ServiceLocator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The SDK's settings, read from the settings document (the "csj_settings" service). SettingsProxy
 * carries the calls as ids 1 to 32.
 */
public interface CsjSettings {
    boolean isActive();

    String getToken();

    String getName();

    String getLabel();

    boolean isCompressed();

    boolean isOffline();

    boolean isVisible();

    boolean isDebug();

    long getCreatedAt();

    int getTimeout();

    int getPriority();

    int getRetryCount();

    int getWeight();

    JSONObject getExtras();

    JSONObject getDefaults();

    JSONObject getSettings();

    JSONArray getItems(String key);

    long getLastUpdate();

    int getHeight();

    JSONObject getHeaders();

    boolean isReady();

    int getWidth();

    boolean isCypherV4Enabled();

    boolean isFileAttachEnabled();

    boolean useLatestCipher();

    int getDirectConnectThreshold();

    long getFailWindowMillis();

    JSONArray getDirectHosts(String ip);

    JSONObject getSettingsJson();

    String getUrl();

    String getMirrorUrl();

    boolean isEncryptRequired();

    // The cypher 4 body: the bytes encrypted by the "encrypt_service" codec, or null when the codec
    // is missing, not active, or fails.
    static byte[] encrypt(byte[] data) {
        try {
            CipherCodec codec = ServiceLocator.get("encrypt_service");
            if (codec == null || !codec.isActive()) {
                return null;
            }
            return codec.encrypt(data);
        } catch (Throwable e) {
            return null;
        }
    }

    // The load state of the cipher that encrypt uses: 1 loaded and active, 0 loaded but not
    // active, -1 not loaded.
    static int getArmorLoadStatus() {
        CipherCodec codec = ServiceLocator.get("encrypt_service");
        if (codec == null) {
            return -1;
        }
        return codec.isActive() ? 1 : 0;
    }
}
