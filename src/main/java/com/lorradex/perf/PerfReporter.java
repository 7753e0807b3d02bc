/*
 * Enriches monitoring payloads with page, foreground state and sampling rate, then passes them to
 * ErrorReporter. reportWithAd also adds ad fields and an ad session snapshot taken at a peak
 * timestamp chosen by pickDelta from the payload's cpu, jank or mem arrays. reportSession and
 * reportCycle wrap jank data and route through reportWithAd and reportEvent. The caller's
 * JSONObject is filled in place, and any thrown error is logged instead of propagated.
 */
package com.lorradex.perf;

import android.text.TextUtils;

import com.lorradex.ad.AdInfo;
import com.lorradex.analytics.ErrorReporter;
import com.lorradex.bridge.JsonHandler;
import com.lorradex.hls.Logger;
import com.lorradex.meta.ClassMeta;
import com.lorradex.page.PageState;
import com.lorradex.sampling.MonitorRegistry;
import com.lorradex.session.AdSessionCache;
import com.lorradex.video.AdVideoIds;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@ClassMeta({0, 1, 1001, 5})
public final class PerfReporter {

    public static void reportWithAd(String event, AdInfo ad, String stage, JSONObject data) {
        // An empty event name or a missing ad drops the report without logging.
        if (TextUtils.isEmpty(event) || ad == null) return;
        try {
            JSONObject obj = data;
            if (obj == null) {
                obj = new JSONObject();
            }
            // A separate final reference is needed because the anonymous JsonHandler below
            // captures it.
            JSONObject finalObj = obj;
            // A failing put skips the remaining fields, but the partly filled object is still
            // reported.
            try {
                finalObj.put("page", PageState.getPage());
                finalObj.put("fg", PageState.isForeground() ? 1 : 0);
                finalObj.put("ad_session", ad.getAdSessionId());
                finalObj.put("ad_id", ad.getAdId());
                finalObj.put("lottie_tmp_url", ad.getLottieTemplateUrl());
                finalObj.put("tpl_id_v3", ad.getTemplateIdV3());
                finalObj.put("ugen_url", ad.getUgenUrl());
                finalObj.put("sample_rate", getSampleRate(event));
                if (!TextUtils.isEmpty(stage)) {
                    finalObj.put("stage", stage);
                }
                // The snapshot is taken at the peak timestamp found in the payload, or 0 when no
                // array has one.
                long delta = pickDelta(finalObj);
                AdSessionCache.getInstance().snapshot(ad, delta).writeTo(finalObj);
            } catch (JSONException ignore) {
            }
            // The handler ignores its argument and returns finalObj, so the enriched payload
            // becomes the report body.
            ErrorReporter.getInstance().reportAdEvent(
                    event,
                    ad.getTag(),
                    ad.getLabel(),
                    ad.getValue(),
                    ad.getExtValue(),
                    null,
                    ad.getLogExtra(),
                    null,
                    null,
                    0,
                    new JsonHandler() {
                        @Override
                        public JSONObject handle(JSONObject data) throws JSONException {
                            return finalObj;
                        }
                    }
            );
        } catch (Throwable t) {
            Logger.log("PerfMonitor", "report event " + event + " err: " + t.getMessage());
        }
    }

    // A jank session's windows go under "jank", where pickDelta looks for the peak.
    public static void reportSession(AdInfo ad, JSONArray events) {
        JSONObject data = new JSONObject();
        try {
            data.put("jank", events);
        } catch (JSONException ignore) {
        }
        // With a null stage no "stage" key is written; the sample rate comes from the jank config.
        reportWithAd("jank_observe", ad, null, data);
    }

    public static void reportCycle(JSONObject data) {
        // Cycle data carries no ad, so it gets video ids and a timestamp instead of ad fields.
        reportEvent("jank_cycle_observe", data);
    }

    /**
     * 从上报数据里找出峰值点的时间戳，依次检查 cpu、jank、mem。
     */
    private static long pickDelta(JSONObject data) {
        long ts;
        // The first array yielding a positive timestamp wins, so cpu data hides jank and mem
        // peaks.
        ts = findPeakTimestamp(data.optJSONArray("cpu"), "delta_cpu");
        if (ts > 0) return ts;
        ts = findPeakTimestamp(data.optJSONArray("jank"), "delta_frame_ms");
        if (ts > 0) return ts;
        ts = findPeakTimestamp(data.optJSONArray("mem"), "delta_used_kb");
        return ts;
    }

    // 取 key 值最大的数据点的时间戳；找不到就取最后一个数据点的时间戳
    private static long findPeakTimestamp(JSONArray arr, String key) {
        if (arr == null || TextUtils.isEmpty(key)) return 0L;
        long tsPeak = 0L;
        long tsLast = 0L;
        // Starting at 0 means only positive values can become the peak, and ties keep the earlier
        // point; e.g. values 5, 9, 9 at ts 100, 200, 300 give 200, while all values at or below 0
        // give the last positive ts, 300.
        int valPeak = 0;
        int len = arr.length();
        for (int i = 0; i < len; i++) {
            JSONObject item = arr.optJSONObject(i);
            if (item == null) continue;
            long ts = item.optLong("ts", 0L);
            if (ts > 0L) tsLast = ts;
            int v = item.optInt(key, 0);
            if (v > valPeak && ts > 0L) {
                valPeak = v;
                tsPeak = ts;
            }
        }
        return tsPeak > 0 ? tsPeak : tsLast;
    }


    public static void reportEvent(String event, JSONObject data) {
        if (TextUtils.isEmpty(event)) return;
        try {
            // A supplied object is modified in place, so the caller sees the added keys.
            JSONObject finalObj = data != null ? data : new JSONObject();
            try {
                finalObj.put("page", PageState.getPage());
                finalObj.put("fg", PageState.isForeground() ? 1 : 0);
                finalObj.put("sample_rate", getSampleRate(event));
                finalObj.put("ts", System.currentTimeMillis());
                finalObj.put("ads_vids", AdVideoIds.getInstance().getVideoIds());
            } catch (JSONException ignore) {
            }
            ErrorReporter.getInstance().reportEvent(event, finalObj);
        } catch (Throwable t) {
            Logger.log("PerfMonitor", "report event " + event + " err: " + t.getMessage());
        }
    }

    private static int getSampleRate(String event) {
        MonitorRegistry registry = MonitorRegistry.getInstance();
        if ("mem_observe".equals(event) || "mem_cycle_observe".equals(event)) {
            return registry.getMemConfig().getRate();
        }
        if ("jank_observe".equals(event) || "jank_cycle_observe".equals(event)) {
            return registry.getJankConfig().getRate();
        }
        if ("cpu_observe".equals(event) || "cpu_cycle_observe".equals(event)) {
            return registry.getCpuConfig().getRate();
        }
        // Events outside the three monitor families report a sample rate of 0.
        return 0;
    }
}
