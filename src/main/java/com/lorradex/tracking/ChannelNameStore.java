/*
 * Saves a channel name in a cache file keyed by the app id and reads it back, keeping the first
 * non-empty value read in the static cachedName. Any failure inside storage access is swallowed,
 * so a save becomes a no-op and a load returns whatever is already cached. Saving does not touch
 * cachedName, so once a value is held there, loadChannelName keeps returning it even after a new
 * save.
 */
package com.lorradex.tracking;

import android.text.TextUtils;

import com.lorradex.config.AppConfigHolder;
import com.lorradex.meta.ClassMeta;
import com.lorradex.prefs.EditorStorage;
import com.sdk.storage.StorageFacade;

@ClassMeta(value = {0, 1, 339, 101})
public final class ChannelNameStore {

    public static volatile String cachedName;

    private static final String CACHE_KEY = "c_c_t_n";
    private static final String CACHE_FILE = "openadsdk_c_name";

    // Empty names are ignored, and so is a missing app id, because without it there is no file to
    // write to.
    public static void saveChannelName(String name) {
        if (TextUtils.isEmpty(name)) {
            return;
        }
        try {
            String appId = AppConfigHolder.getInstance().getAppId();
            if (TextUtils.isEmpty(appId)) {
                return;
            }
            EditorStorage editor = StorageFacade.getCacheEditor(appId, CACHE_FILE);
            if (editor != null) {
                editor.putString(CACHE_KEY, name);
            }
        } catch (Throwable ignored) {
        }
    }

    public static String loadChannelName() {
        // A non-empty cached value skips storage entirely.
        if (!TextUtils.isEmpty(cachedName)) {
            return cachedName;
        }
        try {
            String appId = AppConfigHolder.getInstance().getAppId();
            if (TextUtils.isEmpty(appId)) {
                return null;
            }
            EditorStorage editor = StorageFacade.getCacheEditor(appId, CACHE_FILE);
            if (editor == null) {
                return null;
            }
            String value = editor.getString(CACHE_KEY, (String) null);
            // An empty or absent stored value leaves cachedName as it was, so the next call tries
            // storage again.
            if (!TextUtils.isEmpty(value)) {
                cachedName = value;
            }
        } catch (Throwable ignored) {
        }
        // Returns the cached field rather than the value just read, so a failed or empty read
        // yields null, or whatever empty value cachedName already held.
        return cachedName;
    }
}
