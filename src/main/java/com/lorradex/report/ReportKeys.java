package com.lorradex.report;

import com.lorradex.ad.AdInfo;

/**
 * The key the render and detail reports of an ad are kept under until they are sent.
 */
public final class ReportKeys {

    private ReportKeys() {
    }

    // The ad within its request; "" for an ad with neither a request id nor an ad id.
    public static String of(AdInfo adInfo) {
        return adInfo != null ? adInfo.getKey() : "";
    }
}
