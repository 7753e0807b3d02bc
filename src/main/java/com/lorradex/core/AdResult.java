package com.lorradex.core;

import com.lorradex.ad.AdInfo;

import java.util.List;

/**
 * The ads one slot load brought, in the server's order; the first is the one rendered.
 */
public class AdResult {
    public final List<AdInfo> ads;

    public AdResult(List<AdInfo> ads) {
        this.ads = ads;
    }

    public AdInfo getAd() {
        return ads == null || ads.isEmpty() ? null : ads.get(0);
    }
}
