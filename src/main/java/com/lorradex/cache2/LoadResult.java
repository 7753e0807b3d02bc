package com.lorradex.cache2;

import com.lorradex.ad.AdInfo;

import java.util.List;

/**
 * The ads one load brought for a slot, and whether they came from the preloaded cache.
 */
public class LoadResult {
    public final String rit;
    public final List<AdInfo> ads;
    public final boolean cached;

    public LoadResult(String rit, List<AdInfo> ads, boolean cached) {
        this.rit = rit;
        this.ads = ads;
        this.cached = cached;
    }
}
