package com.lorradex.video;

import android.text.TextUtils;

import com.lorradex.ad.AdInfo;
import com.lorradex.session.AdSession;
import com.lorradex.session.AdSessionCache;

import org.json.JSONArray;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The video ids of the ads whose sessions are live, for reports that are not tied to one ad.
 */
public final class AdVideoIds {
    private static final AdVideoIds INSTANCE = new AdVideoIds();

    private AdVideoIds() {
    }

    public static AdVideoIds getInstance() {
        return INSTANCE;
    }

    // In the order the sessions were stored, each id once; ads without a video are left out.
    public JSONArray getVideoIds() {
        Set<String> ids = new LinkedHashSet<String>();
        AdSessionCache cache = AdSessionCache.getInstance();
        synchronized (cache) {
            for (AdSession session : cache.sessionsByKey.values()) {
                AdInfo ad = session.getAdSession();
                // The ad's JSON names its video under "video_id"; AdInfo has no getter for it.
                String id = ad == null ? null : ad.json.optString("video_id", "");
                if (!TextUtils.isEmpty(id)) {
                    ids.add(id);
                }
            }
        }
        return new JSONArray(ids);
    }
}
