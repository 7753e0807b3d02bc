package com.lorradex.fho;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadLocalRandom;

/**
 * Sampling decisions on the 0..10000 rate scale of the trace configs. A decision is stable: the
 * same key, or the same feature within one process, always gets the same answer for a rate.
 */
public final class SamplingUtils {
    public static final int RATE_SCALE = 10000;

    // One draw per feature name for the life of the process.
    private static final ConcurrentHashMap<String, Integer> FEATURE_BUCKETS = new ConcurrentHashMap<String, Integer>();

    private SamplingUtils() {
    }

    // The key picks its bucket by hash, so one ad is sampled the same way each time it is asked.
    public static boolean isSampled(String key, int rate) {
        if (rate <= 0 || key == null) {
            return false;
        }
        if (rate >= RATE_SCALE) {
            return true;
        }
        return Math.floorMod(key.hashCode(), RATE_SCALE) < rate;
    }

    public static boolean isFeatureSampled(String feature, int rate) {
        if (rate <= 0 || feature == null) {
            return false;
        }
        if (rate >= RATE_SCALE) {
            return true;
        }
        Integer bucket = FEATURE_BUCKETS.get(feature);
        if (bucket == null) {
            FEATURE_BUCKETS.putIfAbsent(feature, ThreadLocalRandom.current().nextInt(RATE_SCALE));
            bucket = FEATURE_BUCKETS.get(feature);
        }
        return bucket < rate;
    }

    // Observing needs the config to allow sampling and at least one of the two rates to hit.
    public static boolean shouldObserve(boolean configAllows, boolean primarySampled, boolean secondarySampled) {
        return configAllows && (primarySampled || secondarySampled);
    }
}
