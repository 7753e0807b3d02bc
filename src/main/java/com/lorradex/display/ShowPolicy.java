package com.lorradex.display;

import com.lorradex.ad.AdInfo;

/**
 * Whether an ad may still be shown: state 0 without an ad, 3 once the ad's "expire_time" (seconds
 * since the epoch, 0 for none) has passed, 1 otherwise.
 */
public final class ShowPolicy {
    public static final int STATE_UNKNOWN = 0;
    public static final int STATE_SHOWABLE = 1;
    public static final int STATE_EXPIRED = 3;

    private static final ShowPolicy INSTANCE = new ShowPolicy();

    private ShowPolicy() {
    }

    public static ShowPolicy getInstance() {
        return INSTANCE;
    }

    public int getShowState(AdInfo adInfo) {
        if (adInfo == null) {
            return STATE_UNKNOWN;
        }
        long expireTime = adInfo.json.optLong("expire_time", 0L);
        if (expireTime > 0L && System.currentTimeMillis() / 1000L >= expireTime) {
            return STATE_EXPIRED;
        }
        return STATE_SHOWABLE;
    }
}
