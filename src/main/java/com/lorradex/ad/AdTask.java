package com.lorradex.ad;

import com.lorradex.playback.PlayerRegistry;

import org.json.JSONObject;

/**
 * The playable task of an ad (its "task" object): whether the overlay is on and the meta of the
 * page it shows.
 */
public class AdTask {
    public final JSONObject json;
    // Null when the task has no "meta" object.
    public final SessionMeta meta;
    // The players of the task's overlay page.
    public final PlayerRegistry trackInfo = new PlayerRegistry();

    public AdTask(JSONObject json) {
        this.json = json != null ? json : new JSONObject();
        JSONObject metaJson = this.json.optJSONObject("meta");
        this.meta = metaJson != null ? new SessionMeta(metaJson) : null;
    }

    public boolean isEnabled() {
        return json.optInt("enable", 0) == 1;
    }

    public SessionMeta getMeta() {
        return meta;
    }

    public PlayerRegistry getTrackInfo() {
        return trackInfo;
    }
}
