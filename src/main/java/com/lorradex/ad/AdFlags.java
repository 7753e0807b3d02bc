package com.lorradex.ad;

/**
 * The bits of an ad's "ad_flags" value. FLAG_CHECK: the server has already checked the show of
 * this ad, so the SDK does not ask the strategy service again.
 */
public final class AdFlags {
    public static final int FLAG_CHECK = 1;

    private AdFlags() {
    }

    public static boolean check(AdInfo adInfo) {
        return adInfo != null && (adInfo.json.optInt("ad_flags", 0) & FLAG_CHECK) != 0;
    }
}
