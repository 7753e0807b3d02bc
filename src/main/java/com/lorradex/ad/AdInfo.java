package com.lorradex.ad;

import android.text.TextUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * One ad, read from the JSON the ad server sent for it. The getters read the JSON on each call;
 * the load start, the cache flag, the extras and the extra map are the SDK's own state for this
 * ad.
 */
public class AdInfo {
    public final JSONObject json;
    // The "extras" object of the JSON (a new one when it has none); the SDK also keeps objects of
    // its own for this ad in it.
    public final JSONObject extras;
    // Values the SDK attaches to the ad while it is shown; starts with its request id.
    public final Map<String, Object> extraMap = new ConcurrentHashMap<>();
    // SystemClock.elapsedRealtime() when the load of this ad started; -1 while unknown.
    public volatile long loadStartTime = -1L;
    // Whether the ad was served from the cache rather than a fresh request.
    public volatile boolean cached;
    // The ad's playable task; null when the JSON has none.
    public final AdTask task;

    public AdInfo(JSONObject json) {
        this.json = json != null ? json : new JSONObject();
        JSONObject ext = this.json.optJSONObject("extras");
        this.extras = ext != null ? ext : new JSONObject();
        if (!TextUtils.isEmpty(getRequestId())) {
            extraMap.put("request_id", getRequestId());
        }
        JSONObject taskJson = this.json.optJSONObject("task");
        this.task = taskJson != null ? new AdTask(taskJson) : null;
    }

    public JSONObject getExtras() {
        return extras;
    }

    public Map<String, Object> getExtraMap() {
        return extraMap;
    }

    // Drops what the SDK attached to the ad while showing it.
    public void release() {
        extraMap.clear();
    }

    public long getLoadStartTime() {
        return loadStartTime;
    }

    public boolean isCached() {
        return cached;
    }

    // The ad within its request: request id and ad id; empty when the JSON has neither.
    public String getKey() {
        String requestId = getRequestId();
        String adId = getAdId();
        if (TextUtils.isEmpty(requestId) && TextUtils.isEmpty(adId)) {
            return "";
        }
        return requestId + "_" + adId;
    }

    public String getAdSessionId() {
        return json.optString("ad_session", "");
    }

    public String getRequestId() {
        return json.optString("req_id", "");
    }

    public String getAdId() {
        return json.optString("ad_id", "");
    }

    public String getCreativeId() {
        return json.optString("creative_id", "");
    }

    // The slot id the ad was requested for.
    public String getRit() {
        return json.optString("rit", "");
    }

    // Slot types: 1 banner, 3 and 4 splash, 5 feed, 7 reward video, 8 full screen video, 9 draw.
    public int getAdSlotType() {
        return json.optInt("ad_slot_type", 0);
    }

    // 4 is a download ad.
    public int getInteractionType() {
        return json.optInt("interaction_type", 0);
    }

    // The package of the app a download ad installs.
    public String getPackageName() {
        return json.optString("package_name", "");
    }

    // The page a click on the ad opens.
    public String getTargetUrl() {
        return json.optString("target_url", "");
    }

    public String getTitle() {
        return json.optString("title", "");
    }

    // Milliseconds the show may wait for the load; 1000 when the JSON does not say.
    public int getLoadTimeout() {
        return json.optInt("load_timeout", 1000);
    }

    // The slot config values ConfigCache keeps (full_c_s, reward_c_s, ...); null when absent.
    public JSONObject getConfigJson() {
        return json.optJSONObject("config");
    }

    public AdTask getTask() {
        return task;
    }

    // The id the playable game keeps its state under: the request the ad came with.
    public String getGameData() {
        return getRequestId();
    }

    public String getLottieTemplateUrl() {
        return json.optString("lottie_tmp_url", "");
    }

    public String getTemplateIdV3() {
        return json.optString("tpl_id_v3", "");
    }

    public String getUgenUrl() {
        return json.optString("ugen_url", "");
    }

    // The fields the ad's log events carry: tag, label, value, ext_value and log_extra.
    public String getTag() {
        return json.optString("tag", "");
    }

    public String getLabel() {
        return json.optString("label", "");
    }

    public long getValue() {
        return json.optLong("value", 0L);
    }

    public long getExtValue() {
        return json.optLong("ext_value", 0L);
    }

    public String getLogExtra() {
        return json.optString("log_extra", "");
    }
}
