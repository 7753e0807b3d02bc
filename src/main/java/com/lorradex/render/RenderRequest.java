package com.lorradex.render;

import org.json.JSONObject;

/**
 * What a dynamic root view was asked to render with: the Lottie settings and whether widgets may
 * use the motion sensors.
 */
public class RenderRequest {

    public final JSONObject lottieConfig;
    public final boolean canUseSensor;

    public RenderRequest(JSONObject lottieConfig, boolean canUseSensor) {
        this.lottieConfig = lottieConfig;
        this.canUseSensor = canUseSensor;
    }

    public JSONObject getLottieConfig() {
        return lottieConfig;
    }

    public boolean canUseSensor() {
        return canUseSensor;
    }
}
