package com.lorradex.model;

import org.json.JSONObject;

/**
 * The live room of a live ad ("live_info"). parse gives null for a null object.
 */
public class LiveInfo {
    public String roomId;

    public static LiveInfo parse(JSONObject json) {
        if (json == null) {
            return null;
        }
        LiveInfo info = new LiveInfo();
        info.roomId = json.optString("room_id", "");
        return info;
    }
}
