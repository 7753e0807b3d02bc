package com.lorradex.util;

import android.text.TextUtils;

/**
 * Builds the key an image is cached under from its url and an optional tag.
 */
public final class CacheKeys {

    private CacheKeys() {
    }

    // Without a tag the url alone is the key, so "u" and ("u", "") share an entry. With one the
    // key is "url#tag".
    public static String build(String url, String tag) {
        String base = url == null ? "" : url;
        if (TextUtils.isEmpty(tag)) {
            return base;
        }
        return base + "#" + tag;
    }
}
