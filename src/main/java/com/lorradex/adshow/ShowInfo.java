/*
 * Immutable values that ShowThrottle.buildShowInfo gathers from an AdInfo and that
 * StrategyFetcher.buildParams sends as strategy request params; the static helpers release AdInfo
 * objects.
 */
package com.lorradex.adshow;

import com.lorradex.meta.ClassMeta;
import com.lorradex.ad.AdInfo;

import java.util.List;

/**
 * Minimal DTO carrying fields required for strategy fetching.
 */
@ClassMeta({0, 1, 1070, 5})
public final class ShowInfo {

    public final int slotType;
    public final int renderSequence;
    public final int renderControl;
    // 1 when the AdInfo reports isCached, else 0; sent as is_cache.
    public final int isCache;
    // Milliseconds from the AdInfo load start to the call of ShowThrottle.start, or -1 without
    // AdInfo or load start; load start 5000 and elapsedRealtime 5800 give 800.
    public final long loadToShowMs;

    public ShowInfo(int slotType, int renderSequence,
                    int renderControl, int isCache, long loadToShowMs) {
        this.slotType = slotType;
        this.renderSequence = renderSequence;
        this.renderControl = renderControl;
        this.isCache = isCache;
        this.loadToShowMs = loadToShowMs;
    }

    public int getSlotType() {
        return slotType;
    }

    public int getRenderSequence() {
        return renderSequence;
    }

    public int getRenderControl() {
        return renderControl;
    }

    public int getCacheFlag() {
        return isCache;
    }

    public long getLoadToShowMs() {
        return loadToShowMs;
    }

    /**
     * Calls release() on the AdInfo if it is not null.
     */
    public static void flush(AdInfo adInfo) {
        if (adInfo != null) {
            adInfo.release();
        }
    }

    /**
     * Flushes all AdInfo references in the list.
     */
    public static void flushAll(List<AdInfo> list) {
        // A null list is ignored and null elements are skipped by flush.
        if (list == null) {
            return;
        }
        for (AdInfo adInfo : list) {
            flush(adInfo);
        }
    }
}
