/*
 * Builds a game_page_click event for a playable ad and sends it through EventLogger, with the
 * click area, request id, ugen id and click count as JSON extras.
 */
package com.lorradex.game;

import com.lorradex.ad.AdInfo;
import com.lorradex.ad.AdTask;
import com.lorradex.ad.SessionMeta;
import com.lorradex.meta.ClassMeta;
import com.lorradex.hm.EventLogger;

import java.util.Map;

import org.json.JSONObject;

/**
 * Playable 容器页面点击事件上报器
 */
@ClassMeta({0, 1, 83, 5})
public class PageClickReporter {


    /**
     * 上报页面点击事件
     * 用于收集 Playable 主页面被点击的次数
     *
     * @param adInfo 广告信息
     * @param clickCount 当前点击次数
     */
    public static void reportPageClick(AdInfo adInfo, int clickCount) {
        if (adInfo == null) {
            return;
        }
        JSONObject extras = new JSONObject();
        // A failing put is swallowed, and the event is still reported with whatever fields were
        // added before the failure.
        try {
            extras.put("game_click_area", "play_area");
            extras.put("playable_session_id", getRequestId(adInfo));
            extras.put("ugen_id", getUgenId(adInfo));
            extras.put("click_count", clickCount);
        } catch (Throwable ignored) {
        }
        EventLogger.report(adInfo, "game_page_click", extras);
    }

    private static String getRequestId(AdInfo adInfo) {
        Map<?, ?> map = adInfo.getExtraMap();
        // A missing extra map or a missing request_id entry becomes an empty string.
        Object data = map == null ? null : map.get("request_id");
        return data == null ? "" : String.valueOf(data);
    }

    private static String getUgenId(AdInfo adInfo) {
        AdTask session = adInfo.getTask();
        // A null task or a null meta gives an empty string; otherwise the value from getUgenId is
        // passed through unchanged.
        SessionMeta metadata = session == null ? null : session.getMeta();
        return metadata == null ? "" : metadata.getUgenId();
    }
}
