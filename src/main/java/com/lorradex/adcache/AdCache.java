/*
 * Keeps a process-wide cache of ad requests, keyed by request id, and turns it into merge
 * statistics for a listener. cacheRequest records an entry with its rit, timestamp and merge flag,
 * but only while caching is enabled and the metadata marks a get-ads request. dispatchStats copies
 * the cache at most once per interval, once the request total exceeds minCount. It then matches
 * the merged and other provider lists against that copy by request id and reports counts and a
 * timestamp range. countRequests and hasMergeableEntry run the same matching over the providers of
 * a weakly held session, and within this class the cache map is only touched inside synchronized
 * helpers.
 */
package com.lorradex.adcache;

import android.text.TextUtils;

import com.lorradex.meta.ClassMeta;
import com.lorradex.model.Provider;
import com.lorradex.model.Session;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@ClassMeta(value = {0, 1, 1735, 19})
public final class AdCache {

    // Master switch: when false, isCacheable, canRequestNow, takeSnapshot, setSession,
    // countRequests and hasMergeableEntry all return early.
    public static volatile boolean enabled = false;
    // The request total must be strictly greater than this before a snapshot is taken; configure
    // clamps negative values to 0.
    public static volatile int minCount = 0;
    // Minimum gap between snapshots; configure replaces a zero or negative value with this 60 000
    // default.
    public static volatile long cacheIntervalMs = 60_000L;
    // Time of the last snapshot, where 0 means none yet, so the next interval check passes; set by
    // takeSnapshot and reset to 0 by configure when disabling.
    public static volatile long lastRequestTs = 0L;
    // Held weakly so the cache does not keep the session alive; get() returns null once it is
    // collected, which the readers treat the same as having no session.
    public static volatile WeakReference<Session> sessionRef;
    public static volatile ResultListener listener;
    // Within this class it gates only getRit; caching and statistics ignore it.
    public static volatile boolean mergeEnabled = false;

    // Maps request id to its entry in insertion order; caching the same id again replaces the
    // entry.
    public static final LinkedHashMap<String, CacheEntry> cache = new LinkedHashMap<>();

    @ClassMeta(value = {0, 1, 1735, 1705})
    private static final class CacheEntry {
        // Holds the literal "unknown" when the metadata has no non-empty String rit.
        public final String rit;
        public final long timestamp;
        // Taken from can_merge_same_rit_request; false when that key is missing or not a Boolean.
        public final boolean canMerge;

        private CacheEntry(String rit, long ts, boolean canMerge) {
            this.rit = rit;
            this.timestamp = ts;
            this.canMerge = canMerge;
        }
    }

    @ClassMeta(value = {0, 1, 1735, 1125})
    private static final class Snapshot {
        // Private HashMap copy of the cache, so later puts and removes cannot change a report
        // being built.
        public final Map<String, CacheEntry> entries;
        // The total passed to dispatchStats, not the number of cached entries.
        public final int requestCount;

        private Snapshot(Map<String, CacheEntry> entries, int requestCount) {
            this.entries = entries;
            this.requestCount = requestCount;
        }
    }

    @ClassMeta(value = {0, 1, 1735, 220})
    private static final class Window {
        public final int count;
        // Per-rit match counts, in the order each rit is first met while walking the provider
        // list.
        public final Map<String, Integer> ritCounts;
        // Smallest and largest positive entry timestamps; both stay 0 when no matched entry has
        // one.
        public final long minTs;
        public final long maxTs;

        private Window(int count, Map<String, Integer> ritCounts, long minTs, long maxTs) {
            this.count = count;
            this.ritCounts = ritCounts;
            this.minTs = minTs;
            this.maxTs = maxTs;
        }
    }

    public interface ResultListener {
        void onResult(MergeStats stats);
    }

    @ClassMeta(value = {0, 1, 1735, 226})
    public static final class MergeStats {
        public final int requestCount;
        public final int mergedCount;
        public final long minTs;
        public final long maxTs;
        public final Map<String, Integer> ritCounts;
        // Only a count and a per-rit map are kept for the other providers; their timestamps are
        // not reported.
        public final int otherCount;
        public final Map<String, Integer> otherRitCounts;

        private MergeStats(int requestCount, int mergedCount, long minTs, long maxTs, Map<String, Integer> ritCounts, int otherCount, Map<String, Integer> otherRitCounts) {
            this.requestCount = requestCount;
            this.mergedCount = mergedCount;
            this.minTs = minTs;
            this.maxTs = maxTs;
            // Read-only views over maps that computeWindow built fresh for this result.
            this.ritCounts = Collections.unmodifiableMap(ritCounts);
            this.otherCount = otherCount;
            this.otherRitCounts = Collections.unmodifiableMap(otherRitCounts);
        }
    }

    public static void setListener(ResultListener resultListener) {
        listener = resultListener;
    }

    public static void configure(int minCount, long cacheIntervalMs, boolean enabled) {
        AdCache.enabled = enabled;
        // Example: configure(-3, 0, true) leaves minCount at 0 and cacheIntervalMs at 60 000.
        AdCache.minCount = Math.max(minCount, 0);
        AdCache.cacheIntervalMs = cacheIntervalMs > 0 ? cacheIntervalMs : 60_000L;
        // Disabling drops every entry, the last snapshot time and the session, so after
        // re-enabling, the first dispatch can report at once.
        if (!enabled) {
            clearEntries();
            lastRequestTs = 0L;
            sessionRef = null;
        }
    }

    public static void setMergeEnabled(boolean mergeEnabled) {
        AdCache.mergeEnabled = mergeEnabled;
    }

    public static boolean isMergeEnabled() {
        return mergeEnabled;
    }

    public static boolean isCacheable(Map<String, Object> metadata) {
        // Needs both the enabled switch and an is_get_ads value of Boolean true; a missing or
        // non-Boolean flag counts as false.
        if (!enabled || metadata == null) return false;
        return isGetAds(metadata);
    }

    public static String getRit(Map<String, Object> metadata) {
        // Unlike getRitOrDefault, this returns null rather than "unknown" when the rit is absent,
        // and only answers while merging is enabled.
        if (!mergeEnabled || metadata == null || !isGetAds(metadata)) return null;
        Object rit = metadata.get("get_ads_rit");
        if (rit instanceof String && !TextUtils.isEmpty((String) rit)) {
            return (String) rit;
        }
        return null;
    }

    public static void cacheRequest(Map<String, Object> metadata, Object adRequest, long timestamp) {
        if (!isCacheable(metadata)) return;
        try {
            // Any exception while storing is dropped, so recording a request never disturbs the
            // caller.
            putEntry(metadata, adRequest, timestamp);
        } catch (Exception ignored) {
        }
    }

    public static boolean canRequestNow(int total, long now) {
        // Same test that takeSnapshot applies, but it does not record the time, so a true result
        // does not reserve the interval. Example: minCount 2, total 3, last 10 000, now 70 000,
        // interval 60 000 gives true.
        return enabled && total > minCount && (lastRequestTs <= 0L || now - lastRequestTs >= cacheIntervalMs);
    }

    public static void dispatchStats(int total, List<Provider> mergedProviders, List<Provider> otherProviders, long now) {
        try {
            // Null when disabled, when there are too few requests or when the interval has not
            // passed; buildResult then returns null and no callback is made.
            Snapshot snapshot = takeSnapshot(total, now);
            MergeStats stats = buildResult(snapshot, mergedProviders, otherProviders);
            // Read once, so a concurrent setListener(null) between the check and the call cannot
            // cause a null dereference.
            ResultListener callback = listener;
            if (stats != null && callback != null) {
                callback.onResult(stats);
            }
        } catch (Exception ignored) {
        }
    }

    public static void removeCachedEntry(Object request) {
        // Entries are only stored under String ids, so any other type cannot be present and is
        // ignored.
        if (!(request instanceof String)) return;
        try {
            removeEntry((String) request);
        } catch (Exception ignored) {
        }
    }

    public static void setSession(Session session) {
        // Ignored while disabled, so a session passed in before enabling is not kept.
        if (!enabled || session == null) return;
        sessionRef = new WeakReference<>(session);
    }

    public static int countRequests(String rit) {
        WeakReference<Session> ref = sessionRef;
        Session session = ref == null ? null : ref.get();
        if (!enabled || session == null || TextUtils.isEmpty(rit)) return 0;
        try {
            // Matches against a copy of the cache, so the loop runs without holding the class
            // lock.
            return countMatching(session.getProviders(), copyEntries(), rit);
        } catch (Exception ignored) {
            return 0;
        }
    }

    public static boolean hasMergeableEntry(String rit) {
        WeakReference<Session> ref = sessionRef;
        Session session = ref == null ? null : ref.get();
        if (!enabled || session == null || TextUtils.isEmpty(rit)) return false;
        try {
            // True when one of the session's providers maps to an entry with this rit whose merge
            // flag is false.
            return hasMatchingRit(session.getProviders(), copyEntries(), rit);
        } catch (Exception ignored) {
            return false;
        }
    }

    private static synchronized void putEntry(Map<String, Object> metadata, Object adRequest, long timestamp) {
        // Only String ids are stored, so the map never holds a null key and a lookup with a null
        // id finds nothing.
        if (!(adRequest instanceof String)) return;
        // A numeric get_ads_request_ts in the metadata takes precedence over the caller's
        // timestamp.
        long ts = parseTimestamp(metadata.get("get_ads_request_ts"), timestamp);
        String rit = getRitOrDefault(metadata);
        boolean mergeFlag = asBoolean(metadata.get("can_merge_same_rit_request"));
        cache.put((String) adRequest, new CacheEntry(rit, ts, mergeFlag));
    }

    private static synchronized void removeEntry(String request) {
        cache.remove(request);
    }

    // Takes at most one snapshot per interval and records when it was taken.
    private static synchronized Snapshot takeSnapshot(int total, long now) {
        if (!enabled || total <= minCount) return null;
        // Checking and updating lastRequestTs under the same lock means two concurrent calls
        // within one interval cannot both get a snapshot.
        if (!isIntervalElapsed(now)) return null;
        Snapshot snapshot = new Snapshot(new HashMap<>(cache), total);
        lastRequestTs = now;
        return snapshot;
    }

    private static synchronized void clearEntries() {
        cache.clear();
    }

    private static synchronized Map<String, CacheEntry> copyEntries() {
        return new HashMap<>(cache);
    }

    private static MergeStats buildResult(Snapshot snapshot, List<Provider> mergedProviders, List<Provider> otherProviders) {
        if (snapshot == null) return null;
        // Both lists are matched against the same snapshot, so a request id present in both lists
        // counts in both windows.
        Window otherWindow = computeWindow(otherProviders, snapshot.entries);
        Window mergedWindow = computeWindow(mergedProviders, snapshot.entries);
        return new MergeStats(
                snapshot.requestCount,
                mergedWindow.count,
                mergedWindow.minTs,
                mergedWindow.maxTs,
                mergedWindow.ritCounts,
                otherWindow.count,
                otherWindow.ritCounts
        );
    }

    private static boolean isGetAds(Map<String, Object> metadata) {
        Object flag = metadata.get("is_get_ads");
        return flag instanceof Boolean && (Boolean) flag;
    }

    private static String getRitOrDefault(Map<String, Object> metadata) {
        Object rit = metadata.get("get_ads_rit");
        if (rit instanceof String && !TextUtils.isEmpty((String) rit)) {
            return (String) rit;
        }
        return "unknown";
    }

    private static long parseTimestamp(Object raw, long fallback) {
        // A Long is used as is and any other Number goes through longValue, so a Double 1500.9
        // becomes 1500; null or any other type yields the fallback.
        if (raw instanceof Long) return (Long) raw;
        if (raw instanceof Number) return ((Number) raw).longValue();
        return fallback;
    }

    private static boolean asBoolean(Object flag) {
        return flag instanceof Boolean && (Boolean) flag;
    }

    private static boolean hasMatchingRit(List<Provider> providers, Map<String, CacheEntry> snapshot, String targetRit) {
        if (providers == null || snapshot == null) return false;
        for (Provider provider : providers) {
            String requestId = getRequestId(provider);
            CacheEntry entry = (requestId == null) ? null : snapshot.get(requestId);
            if (entry != null && targetRit.equals(entry.rit) && !entry.canMerge) {
                return true;
            }
        }
        return false;
    }

    private static Window computeWindow(List<Provider> providers, Map<String, CacheEntry> cacheSnapshot) {
        LinkedHashMap<String, Integer> counts = new LinkedHashMap<>();
        long minTs = 0L;
        long maxTs = 0L;
        int count = 0;
        // A null list yields an empty window rather than null, so buildResult can read its fields
        // unconditionally.
        if (providers == null) {
            return new Window(0, counts, 0L, 0L);
        }
        for (Provider provider : providers) {
            CacheEntry entry = lookupEntry(provider, cacheSnapshot);
            if (entry == null) continue;
            count++;
            incrementCount(counts, entry.rit);
            // Non-positive timestamps still add to count and ritCounts but stay out of the range.
            // Example: timestamps 500, 0, 300 give count 3, minTs 300, maxTs 500.
            if (entry.timestamp > 0L) {
                // A minTs of 0 means unset, so the first positive timestamp always replaces it.
                if (minTs <= 0L || entry.timestamp < minTs) minTs = entry.timestamp;
                if (entry.timestamp > maxTs) maxTs = entry.timestamp;
            }
        }
        return new Window(count, counts, minTs, maxTs);
    }

    private static int countMatching(List<Provider> providers, Map<String, CacheEntry> snapshot, String targetRit) {
        if (providers == null) return 0;
        int count = 0;
        for (Provider provider : providers) {
            CacheEntry entry = lookupEntry(provider, snapshot);
            // Unlike hasMatchingRit, this does not check the merge flag.
            if (entry != null && targetRit.equals(entry.rit)) {
                count++;
            }
        }
        return count;
    }

    private static void incrementCount(LinkedHashMap<String, Integer> counts, String rit) {
        // Example: rits a, b, a in that order give {a=2, b=1}.
        Integer value = counts.get(rit);
        if (value != null) {
            counts.put(rit, value + 1);
        } else {
            counts.put(rit, 1);
        }
    }

    private static CacheEntry lookupEntry(Provider provider, Map<String, CacheEntry> snapshot) {
        if (snapshot == null) return null;
        // An exception from a provider's accessors yields null, so that provider is skipped
        // instead of ending the caller's loop.
        try {
            String key = getRequestId(provider);
            return snapshot.get(key);
        } catch (Exception ignored) {
            return null;
        }
    }

    private static String getRequestId(Provider provider) {
        // A non-String id yields null, so such a provider never matches an entry.
        return (provider == null ||
                provider.getRequest() == null ||
                !(provider.getRequest().getId() instanceof String))
                ? null
                : (String) provider.getRequest().getId();
    }

    private static boolean isIntervalElapsed(long now) {
        // Example: with last 10 000 and interval 60 000, now 69 999 fails and now 70 000 passes.
        return lastRequestTs <= 0L || now - lastRequestTs >= cacheIntervalMs;
    }
}
