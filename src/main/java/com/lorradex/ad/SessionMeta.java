package com.lorradex.ad;

import org.json.JSONObject;

/**
 * The meta of one page an ad shows: its title, where it is hosted and its template id.
 */
public class SessionMeta {
    public final JSONObject json;

    public SessionMeta(JSONObject json) {
        this.json = json != null ? json : new JSONObject();
    }

    public String getTitle() {
        return json.optString("title", "");
    }

    // 0 hosts the page in the mask container, any other value in the game root.
    public int getContainerType() {
        return json.optInt("container_type", 0);
    }

    public String getUgenId() {
        return json.optString("ugen_id", "");
    }

    // The kind of page; 0 when untyped.
    public int getType() {
        return json.optInt("type", 0);
    }
}
