package com.sdk.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.lorradex.callback2.SdkContext;
import com.lorradex.prefs.EditorStorage;

import java.util.Map;

/**
 * Opens the SDK's cache files as EditorStorage, each a private SharedPreferences file under its
 * name.
 */
public class StorageFacade {

    public static EditorStorage getCacheEditor(String owner, String name) {
        return getCacheEditor(owner, name, 0, null);
    }

    // The owner only picks the Context to open the file with: a Context is used as given, and any
    // other owner (an app id, a key or null) opens the file through the SDK context, so the same
    // name always reaches the same values. mode and options are the ones a host-side store takes
    // (ClientFactory.openOutputChannel); the local file is always private.
    public static EditorStorage getCacheEditor(Object owner, String name, int mode, Map<String, Object> options) {
        Context context = owner instanceof Context ? (Context) owner : SdkContext.getContext();
        return new PrefsEditor(context.getSharedPreferences(name, Context.MODE_PRIVATE));
    }

    private static final class PrefsEditor implements EditorStorage {
        private final SharedPreferences prefs;

        PrefsEditor(SharedPreferences prefs) {
            this.prefs = prefs;
        }

        @Override
        public String getString(String key, String defaultValue) {
            return prefs.getString(key, defaultValue);
        }

        @Override
        public void putString(String key, String value) {
            prefs.edit().putString(key, value).apply();
        }

        @Override
        public int getInt(String key, int defaultValue) {
            return prefs.getInt(key, defaultValue);
        }

        @Override
        public void putInt(String key, int value) {
            prefs.edit().putInt(key, value).apply();
        }
    }
}
