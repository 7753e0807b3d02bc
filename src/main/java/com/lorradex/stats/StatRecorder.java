package com.lorradex.stats;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Counts, in memory, how often each value was recorded under each key.
 */
public final class StatRecorder {

    // Keyed by the stat key, then by the recorded value.
    public static final Map<String, Map<Integer, Integer>> COUNTS = new ConcurrentHashMap<>();

    private StatRecorder() {
    }

    public static void record(String key, int value) {
        if (key == null) {
            return;
        }
        Map<Integer, Integer> counts = COUNTS.get(key);
        if (counts == null) {
            COUNTS.putIfAbsent(key, new ConcurrentHashMap<Integer, Integer>());
            counts = COUNTS.get(key);
        }
        counts.merge(value, 1, Integer::sum);
    }
}
