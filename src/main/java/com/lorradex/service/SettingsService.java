package com.lorradex.service;

import com.lorradex.bridge4.CsjSettings;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The "csj_settings" service over the settings document. Until the settings fetch stores a
 * document through storeSettings, every getter reads the defaults; afterwards it reads the stored
 * document, with the defaults filling the keys the document lacks.
 */
public class SettingsService implements CsjSettings {
    // The keys of the settings document that the getters read.
    public static final String KEY_ACTIVE = "active";
    public static final String KEY_TOKEN = "token";
    public static final String KEY_NAME = "name";
    public static final String KEY_LABEL = "label";
    public static final String KEY_COMPRESSED = "compressed";
    public static final String KEY_OFFLINE = "offline";
    public static final String KEY_VISIBLE = "visible";
    public static final String KEY_DEBUG = "debug";
    public static final String KEY_TIMEOUT = "timeout";
    public static final String KEY_PRIORITY = "priority";
    public static final String KEY_RETRY_COUNT = "retry_count";
    public static final String KEY_WEIGHT = "weight";
    public static final String KEY_WIDTH = "width";
    public static final String KEY_HEIGHT = "height";
    public static final String KEY_EXTRAS = "extras";
    public static final String KEY_HEADERS = "headers";
    public static final String KEY_CYPHER_V4 = "cypher_v4";
    public static final String KEY_FILE_ATTACH = "file_attach";
    public static final String KEY_LATEST_CIPHER = "latest_cipher";
    public static final String KEY_ENCRYPT_REQUIRED = "encrypt_required";
    public static final String KEY_DIRECT_CONNECT_THRESHOLD = "dc_threshold";
    public static final String KEY_FAIL_WINDOW_MILLIS = "dc_fail_window";
    // An object from client IP to the JSONArray of hosts to connect to directly.
    public static final String KEY_DIRECT_HOSTS = "dc_hosts";
    public static final String KEY_URL = "applog_url";
    public static final String KEY_MIRROR_URL = "applog_mirror_url";
    // Where the mediation events (applog.AppLogReporter) and the live events (applog.Handle) go.
    public static final String KEY_MEDIATION_LOG_URL = "mediation_log_url";
    public static final String KEY_LIVE_LOG_URL = "live_log_url";
    // The ad server's ad request URL, and the show strategy service's URL.
    public static final String KEY_AD_URL = "ad_url";
    public static final String KEY_STRATEGY_URL = "strategy_url";

    private final long createdAt = System.currentTimeMillis();
    private final JSONObject defaults = buildDefaults();
    private volatile JSONObject stored;
    private volatile long lastUpdate;

    // The settings fetch hands its document here; null drops it and the defaults apply again.
    public void storeSettings(JSONObject settings) {
        stored = settings;
        lastUpdate = settings == null ? 0L : System.currentTimeMillis();
    }

    // Every switch off, no URLs, no direct hosts, no thresholds (the callers then use their own):
    // what the getters' opt calls give for a missing key, and empty objects where they would give
    // null.
    private static JSONObject buildDefaults() {
        JSONObject json = new JSONObject();
        try {
            json.put(KEY_EXTRAS, new JSONObject());
            json.put(KEY_HEADERS, new JSONObject());
            json.put(KEY_DIRECT_HOSTS, new JSONObject());
        } catch (Exception ignored) {
        }
        return json;
    }

    // The document a key is read from: the stored one when it has the key, else the defaults.
    private JSONObject source(String key) {
        JSONObject doc = stored;
        return doc != null && doc.has(key) ? doc : defaults;
    }

    @Override
    public boolean isActive() {
        return source(KEY_ACTIVE).optBoolean(KEY_ACTIVE);
    }

    @Override
    public String getToken() {
        return source(KEY_TOKEN).optString(KEY_TOKEN);
    }

    @Override
    public String getName() {
        return source(KEY_NAME).optString(KEY_NAME);
    }

    @Override
    public String getLabel() {
        return source(KEY_LABEL).optString(KEY_LABEL);
    }

    @Override
    public boolean isCompressed() {
        return source(KEY_COMPRESSED).optBoolean(KEY_COMPRESSED);
    }

    @Override
    public boolean isOffline() {
        return source(KEY_OFFLINE).optBoolean(KEY_OFFLINE);
    }

    @Override
    public boolean isVisible() {
        return source(KEY_VISIBLE).optBoolean(KEY_VISIBLE);
    }

    @Override
    public boolean isDebug() {
        return source(KEY_DEBUG).optBoolean(KEY_DEBUG);
    }

    @Override
    public long getCreatedAt() {
        return createdAt;
    }

    @Override
    public int getTimeout() {
        return source(KEY_TIMEOUT).optInt(KEY_TIMEOUT);
    }

    @Override
    public int getPriority() {
        return source(KEY_PRIORITY).optInt(KEY_PRIORITY);
    }

    @Override
    public int getRetryCount() {
        return source(KEY_RETRY_COUNT).optInt(KEY_RETRY_COUNT);
    }

    @Override
    public int getWeight() {
        return source(KEY_WEIGHT).optInt(KEY_WEIGHT);
    }

    @Override
    public JSONObject getExtras() {
        return source(KEY_EXTRAS).optJSONObject(KEY_EXTRAS);
    }

    @Override
    public JSONObject getDefaults() {
        return defaults;
    }

    // The document in force: the stored one, or the defaults before a fetch.
    @Override
    public JSONObject getSettings() {
        JSONObject doc = stored;
        return doc != null ? doc : defaults;
    }

    @Override
    public JSONArray getItems(String key) {
        return key == null ? null : source(key).optJSONArray(key);
    }

    @Override
    public long getLastUpdate() {
        return lastUpdate;
    }

    @Override
    public int getHeight() {
        return source(KEY_HEIGHT).optInt(KEY_HEIGHT);
    }

    @Override
    public JSONObject getHeaders() {
        return source(KEY_HEADERS).optJSONObject(KEY_HEADERS);
    }

    // True once a fetch has stored a document.
    @Override
    public boolean isReady() {
        return stored != null;
    }

    @Override
    public int getWidth() {
        return source(KEY_WIDTH).optInt(KEY_WIDTH);
    }

    @Override
    public boolean isCypherV4Enabled() {
        return source(KEY_CYPHER_V4).optBoolean(KEY_CYPHER_V4);
    }

    @Override
    public boolean isFileAttachEnabled() {
        return source(KEY_FILE_ATTACH).optBoolean(KEY_FILE_ATTACH);
    }

    @Override
    public boolean useLatestCipher() {
        return source(KEY_LATEST_CIPHER).optBoolean(KEY_LATEST_CIPHER);
    }

    @Override
    public int getDirectConnectThreshold() {
        return source(KEY_DIRECT_CONNECT_THRESHOLD).optInt(KEY_DIRECT_CONNECT_THRESHOLD);
    }

    @Override
    public long getFailWindowMillis() {
        return source(KEY_FAIL_WINDOW_MILLIS).optLong(KEY_FAIL_WINDOW_MILLIS);
    }

    // The hosts listed for this client IP, or null when there are none.
    @Override
    public JSONArray getDirectHosts(String ip) {
        JSONObject hosts = source(KEY_DIRECT_HOSTS).optJSONObject(KEY_DIRECT_HOSTS);
        return hosts == null || ip == null ? null : hosts.optJSONArray(ip);
    }

    // The stored document itself: null until a fetch stores one.
    @Override
    public JSONObject getSettingsJson() {
        return stored;
    }

    @Override
    public String getUrl() {
        return source(KEY_URL).optString(KEY_URL);
    }

    @Override
    public String getMirrorUrl() {
        return source(KEY_MIRROR_URL).optString(KEY_MIRROR_URL);
    }

    @Override
    public boolean isEncryptRequired() {
        return source(KEY_ENCRYPT_REQUIRED).optBoolean(KEY_ENCRYPT_REQUIRED);
    }
}
