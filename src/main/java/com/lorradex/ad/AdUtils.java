package com.lorradex.ad;

/**
 * Values of an ad that its JSON carries for the show decision: where the ad stood in the render
 * order of its request, and the render control the server set for it (0 when absent).
 */
public final class AdUtils {
    private AdUtils() {
    }

    public static int getRenderSequence(AdInfo adInfo) {
        return adInfo != null ? adInfo.json.optInt("render_sequence", 0) : 0;
    }

    public static int getRenderControl(AdInfo adInfo) {
        return adInfo != null ? adInfo.json.optInt("render_control", 0) : 0;
    }
}
