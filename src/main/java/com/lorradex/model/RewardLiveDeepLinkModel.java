package com.lorradex.model;

import org.json.JSONObject;

/**
 * The parameters of a reward-live ad's deep link ("reward_live_deep_link_params"): the live
 * room it opens and the schema that opens it.
 */
public class RewardLiveDeepLinkModel {
    public final String roomId;
    public final String schema;
    public final int rewardDuration;

    public RewardLiveDeepLinkModel(JSONObject json) {
        JSONObject source = json != null ? json : new JSONObject();
        roomId = source.optString("room_id", "");
        schema = source.optString("schema", "");
        rewardDuration = source.optInt("reward_duration", 0);
    }
}
