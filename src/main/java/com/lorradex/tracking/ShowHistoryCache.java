package com.lorradex.tracking;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps in memory the past days that hold show history, so ShowHistoryStore need not ask the
 * table for them on every load.
 */
public final class ShowHistoryCache {

    public static volatile long[] cachedDays = new long[0];

    public static long[] getCachedDays() {
        return cachedDays;
    }

    // Keeps at most `days` of the given days, in the order given; a non-positive limit or an empty
    // list clears the cache.
    public static void cacheDays(List<Long> days, int limit) {
        if (days == null || days.isEmpty() || limit <= 0) {
            cachedDays = new long[0];
            return;
        }
        ArrayList<Long> kept = new ArrayList<Long>(Math.min(days.size(), limit));
        for (Long day : days) {
            if (day == null) {
                continue;
            }
            kept.add(day);
            if (kept.size() >= limit) {
                break;
            }
        }
        long[] result = new long[kept.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = kept.get(i);
        }
        cachedDays = result;
    }

    /**
     * One component's shows of one show id, with the page and template they were shown on.
     */
    public static final class ShowEntry {
        public final String loadComponentId;
        public final String showId;
        public final String pageName;
        public final String templateName;
        public final int count;

        public ShowEntry(String loadComponentId, String showId, String pageName, String templateName, int count) {
            this.loadComponentId = loadComponentId;
            this.showId = showId;
            this.pageName = pageName;
            this.templateName = templateName;
            this.count = count;
        }
    }
}
