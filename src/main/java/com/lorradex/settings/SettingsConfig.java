/*
 * Parses an image-loading settings object into an immutable ImageConfig and caches it, together
 * with the JSON text it came from. Every numeric field falls back to a default when it is missing
 * or not positive, and is then capped, so readers can use getConfig without validating anything. A
 * null object, empty text or unparsable text all reset the cache to ImageConfig.defaults().
 */
package com.lorradex.settings;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import com.lorradex.meta.ClassMeta;

@ClassMeta(ids = {0, 1, 548, 26})
public final class SettingsConfig {

    public static volatile String lastJson = "";
    // Replaced as a whole on each apply, so a reader gets a complete config; lastJson is written
    // by a separate statement just before it.
    public static volatile ImageConfig cachedConfig = ImageConfig.defaults();

    public static void applyConfig(JSONObject json) {
        if (json == null) {
            lastJson = "";
            cachedConfig = ImageConfig.defaults();
            return;
        }
        // A NaN or non-positive size falls back to 5 MB, and larger sizes are also capped at 5.
        // For example, 0.5 becomes 524288 bytes.
        double cacheSizeMb = json.optDouble("d_c_m_size", 5d);
        if (Double.isNaN(cacheSizeMb) || cacheSizeMb <= 0d) {
            cacheSizeMb = 5d;
        }
        cacheSizeMb = Math.min(cacheSizeMb, 5d);
        // The floor of 1 keeps a tiny positive size from reaching 0; for example, 1e-9 MB floors
        // to 0 and becomes 1 byte.
        int cacheSizeBytes = Math.max(1, (int) Math.floor(cacheSizeMb * 1048576d));

        int maxConcurrent = json.optInt("pic_tatch", 10);
        if (maxConcurrent <= 0) {
            maxConcurrent = 10;
        }
        // The count ends up between 1 and 100, with 10 used when it is missing or not positive.
        maxConcurrent = Math.min(maxConcurrent, 100);

        int maxKb = json.optInt("pic_size", 30);
        if (maxKb <= 0) {
            maxKb = 30;
        }
        // The cap keeps the later multiplication by 1024 within int range: 2097151 * 1024 =
        // 2147482624, which is below Integer.MAX_VALUE.
        maxKb = Math.min(maxKb, 2097151);

        // Defaults to true; any non-zero value counts as true.
        boolean onlyWifi = json.optInt("pic_only_wifi", 1) != 0;

        String cdnUrl = json.optString("d_c_url", "");
        cdnUrl = sanitizeUrl(cdnUrl);

        // The text is stored only on this successful path; both reset paths store "".
        lastJson = json.toString();
        cachedConfig = new ImageConfig(cdnUrl, cacheSizeBytes, onlyWifi, maxConcurrent, maxKb * 1024);
    }

    public static ImageConfig getConfig() {
        return cachedConfig;
    }

    public static String getRawJson() {
        return lastJson;
    }

    // Empty text and malformed JSON both reset to defaults instead of keeping the previous config.
    public static void applyConfigJson(String rawJson) {
        if (TextUtils.isEmpty(rawJson)) {
            applyConfig((JSONObject) null);
            return;
        }
        try {
            applyConfig(new JSONObject(rawJson));
        } catch (JSONException e) {
            applyConfig((JSONObject) null);
        }
    }

    private static String sanitizeUrl(String value) {
        if (TextUtils.isEmpty(value)) {
            return "";
        }
        String trimmed = value.trim();
        try {
            java.net.URI uri = new java.net.URI(trimmed);
            if (!"https".equalsIgnoreCase(uri.getScheme()) || TextUtils.isEmpty(uri.getHost())) {
                return "";
            }
            return trimmed;
        } catch (java.net.URISyntaxException e) {
            return "";
        }
    }

    @ClassMeta(ids = {0, 1, 548, 48})
    public static final class ImageConfig {
        public final String cdnUrl;
        public final int cacheSizeBytes;
        public final boolean onlyWifi;
        public final int maxConcurrent;
        public final int maxPictureBytes;

        public ImageConfig(String cdnUrl, int cacheSizeBytes, boolean onlyWifi,
                            int maxConcurrent, int maxPictureBytes) {
            this.cdnUrl = cdnUrl;
            this.cacheSizeBytes = cacheSizeBytes;
            this.onlyWifi = onlyWifi;
            this.maxConcurrent = maxConcurrent;
            this.maxPictureBytes = maxPictureBytes;
        }

        public static ImageConfig defaults() {
            // Matches what applyConfig produces for an empty object: 5242880 bytes, Wi-Fi only, 10
            // concurrent, 30720 bytes.
            return new ImageConfig("", 5 * 1024 * 1024, true, 10, 30 * 1024);
        }
    }
}
