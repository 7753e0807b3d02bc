package com.lorradex.appinfo;

import android.content.Context;
import android.text.TextUtils;

import com.lorradex.ad.AdInfo;
import com.lorradex.bridge4.BridgeService;
import com.lorradex.callback2.SdkContext;
import com.lorradex.config.AppConfigHolder;
import com.lorradex.service.ServiceLocator;

/**
 * Who is asking: the host app (its package, its device id, the API host its requests go to)
 * and, for one ad, the ids and the tag it is reported under.
 */
public final class AdIdentity {
    // The tags of the slot types; index is the slot type.
    private static final String[] TAGS = {
            null, "banner_ad", null, "splash_ad", "splash_ad", "feed_ad", null, "reward_ad", "full_ad", "draw_ad"
    };

    private AdIdentity() {
    }

    public static String getPackageName() {
        Context context = SdkContext.getContext();
        return context != null ? context.getPackageName() : "";
    }

    // The device id the embedded app-log engine gave this install; "" while it has none.
    public static String currentId() {
        BridgeService appLog = ServiceLocator.get("embed_applog");
        String id = appLog != null ? appLog.getDeviceId() : null;
        return id != null ? id : "";
    }

    // The settings' "api_host" (scheme and host, as "https://example.com") followed by the path;
    // null while the settings name no host.
    public static String buildUrl(String path) {
        String host = AppConfigHolder.getInstance().getSettings().optString("api_host", "");
        if (TextUtils.isEmpty(host)) {
            return null;
        }
        return host + path;
    }

    // The tag the ad is reported under: its own, else the one of its slot type; "" when neither
    // is known.
    public static String getKey(AdInfo adInfo) {
        if (adInfo == null) {
            return "";
        }
        if (!TextUtils.isEmpty(adInfo.getTag())) {
            return adInfo.getTag();
        }
        int slotType = adInfo.getAdSlotType();
        String tag = slotType > 0 && slotType < TAGS.length ? TAGS[slotType] : null;
        return tag != null ? tag : "";
    }

    // The slot type of a tag; 0 for a tag no slot type has.
    public static int getType(String key) {
        if (TextUtils.isEmpty(key)) {
            return 0;
        }
        for (int type = 0; type < TAGS.length; type++) {
            if (key.equals(TAGS[type])) {
                return type;
            }
        }
        return 0;
    }

    // 0 without an ad.
    public static int getAdType(AdInfo adInfo) {
        return adInfo != null ? adInfo.getAdSlotType() : 0;
    }

    public static long getPlanId(AdInfo adInfo) {
        return adInfo != null ? adInfo.json.optLong("plan_id", 0L) : 0L;
    }

    public static String getTraceId(AdInfo adInfo) {
        return adInfo != null ? adInfo.json.optString("trace_id", "") : "";
    }
}
