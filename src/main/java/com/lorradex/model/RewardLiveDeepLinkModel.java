package com.lorradex.model;

import org.json.JSONObject;

/**
 * The parameters of a reward-live ad's deep link ("reward_live_deep_link_params").
 */
public class RewardLiveDeepLinkModel {

    public RewardLiveDeepLinkModel(JSONObject json) {
    }
}
