/*
 * Scores an entry down from 100: minus 20 per failure, 10 per drift, 15 per missing node, and 20
 * more if no call succeeded, floored at 0; e.g. 2 failures and 1 drift with some success give 50,
 * and a null entry gives 100.
 */
package com.lorradex.chaintrace;

import com.lorradex.meta.ClassMeta;

@ClassMeta(id = {0, 1, 115, 21})
public class HealthScorer {
    public int score(TraceCache.CacheEntry entry) {
        if (entry == null) {
            return 100;
        }
        int result = 100 - (entry.failureCount * 20);
        int result2 = result - (entry.versionDriftCount * 10);
        int result3 = result2 - (entry.missingNodeCount * 15);
        if (entry.totalCount > 0 && entry.successCount == 0) {
            result3 -= 20;
        }
        return Math.max(result3, 0);
    }
}
