package com.lorradex.model;

import org.json.JSONObject;

/**
 * The live room of a live ad ("live_info"). parse gives null for a null object.
 */
public class LiveInfo {
    public String roomId;
    public String authorName;
    public int watchCount;
    public int liveStatus;

    public static LiveInfo parse(JSONObject json) {
        if (json == null) {
            return null;
        }
        LiveInfo info = new LiveInfo();
        info.roomId = json.optString("room_id", "");
        info.authorName = json.optString("author_nickname", "");
        info.watchCount = json.optInt("watch_count", 0);
        info.liveStatus = json.optInt("live_status", 0);
        return info;
    }
}
