package com.lorradex.adshow;

import com.lorradex.bridge4.JsonSender;
import com.lorradex.meta.ClassMeta;
import com.lorradex.ad.AdFlags;
import com.lorradex.ad.AdInfo;
import com.lorradex.service.ServiceLocator;
import com.lorradex.appinfo.AdIdentity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Obtains the show-threshold strategy for an ad.
 * <p>
 * The fetcher reads config from
 * {@link AdInfo#getExtras()}, builds the request params from
 * the given {@link ShowInfo}, passes both to the "strategy"
 * service and parses the result into a {@link ShowThreshold}.
 */
@ClassMeta({0, 1, 1070, 21})
public final class StrategyFetcher {

    /**
     * Executes the full fetch pipeline: read config from extras,
     * build params, query the strategy service, and parse the result.
     *
     * @param adInfo   placement metadata, returns disabled when null
     * @param showInfo ad metadata DTO, returns disabled when null
     * @return parsed threshold, or disabled when the service is
     * unavailable or the response is invalid
     */
    public ShowThreshold fetchThreshold(AdInfo adInfo, ShowInfo showInfo) {
        if (adInfo == null || showInfo == null) {
            return ShowThreshold.none();
        }

        // Extras are sent unchanged to the service alongside the params.
        JSONObject extras = adInfo.getExtras();
        if (!isEligible(adInfo)) {
            return ShowThreshold.none();
        }

        try {
            // The service is looked up on each call; a missing service or any RuntimeException,
            // including a failed cast, gives a disabled threshold.
            JsonSender sender = (JsonSender) ServiceLocator.get("strategy");
            if (sender == null) {
                return ShowThreshold.none();
            }
            JSONObject params = buildParams(showInfo);

            JSONObject response = sender.sendWithHeaders("c_s_a_ad_show_threshold", params, extras);
            return parseThreshold(response);
        } catch (RuntimeException ignored) {
            return ShowThreshold.none();
        }
    }

    public static boolean isEligible(AdInfo adInfo) {
        // Ad type 7 with AdFlags.check set is never eligible; otherwise the extras must contain
        // the "c_s_a_ad_show_threshold" key.
        if (AdIdentity.getAdType(adInfo) == 7 && AdFlags.check(adInfo)) {
            return false;
        }
        JSONObject extras = adInfo != null ? adInfo.getExtras() : null;
        if (extras == null) {
            return false;
        }
        if (!extras.has("c_s_a_ad_show_threshold")) {
            return false;
        }
        return true;
    }

    private JSONObject buildParams(ShowInfo showInfo) {
        JSONObject params = new JSONObject();
        // A JSONException is swallowed, and the fields put before it remain in the params.
        try {
            params.put("ad_slot_type", showInfo.getSlotType());
            params.put("render_sequence", showInfo.getRenderSequence());
            params.put("render_control", showInfo.getRenderControl());
            params.put("is_cache", showInfo.getCacheFlag());
            params.put("load_to_show_duration_ms", showInfo.getLoadToShowMs());
        } catch (JSONException ignored) {
        }
        return params;
    }

    /**
     * Parses a {@link ShowThreshold} from the raw response.
     *
     * @param response raw JSON from the strategy service
     * @return parsed threshold or disabled instance
     */
    public ShowThreshold parseThreshold(JSONObject response) {
        int pollTime = response != null ? response.optInt("poll_time", -1) : -1;
        int needDoubleCheck =
                response != null ? response.optInt("need_double_check", -1) : -1;

        // Missing or invalid values disable the threshold, e.g. poll_time 800 with
        // need_double_check 1 is accepted, but poll_time 0 or need_double_check 2 is not.
        if (pollTime <= 0 || (needDoubleCheck != 0 && needDoubleCheck != 1)) {
            return ShowThreshold.none();
        }
        return ShowThreshold.of(pollTime, needDoubleCheck,
                response.optInt("s_ab_conf_info"));
    }
}
