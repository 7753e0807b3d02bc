package com.lorradex.core;

import com.lorradex.ad.AdInfo;
import com.lorradex.ad.AdTask;
import com.lorradex.ad.SessionMeta;

/**
 * The page meta an ad carries in its task.
 */
public final class SessionUtils {

    private SessionUtils() {
    }

    // Null when the ad has no task or the task no meta.
    public static SessionMeta fromAd(AdInfo adInfo) {
        AdTask task = adInfo != null ? adInfo.getTask() : null;
        return task != null ? task.getMeta() : null;
    }
}
