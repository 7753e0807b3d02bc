package com.lorradex.stats;

import com.lorradex.ad.AdInfo;
import com.lorradex.appinfo.AdIdentity;

/**
 * The keys StatRecorder counts under.
 */
public final class StatKeys {

    private StatKeys() {
    }

    // The content shows of an ad are counted under its tag, so the ads of one slot type share one
    // key.
    public static String forAd(AdInfo adInfo) {
        return "content_show_" + AdIdentity.getKey(adInfo);
    }
}
