/*
 * Keeps a process-wide, synchronized map of CachedItem objects keyed by string, each stamped with
 * its insertion time and treated as gone after five minutes. Expiry is checked lazily: get drops a
 * stale entry it finds, and take removes the entry and hides it if stale. Each put may also sweep
 * the whole map, but no more than once every 30 seconds. The map holds at most 256 entries, and
 * the earliest insertion is evicted first.
 */
package com.lorradex.tracking;

import android.text.TextUtils;

import com.lorradex.meta.ClassMeta;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

@ClassMeta(value = {0, 1, 339, 19})
public final class ExpiringCache {

    // 5 × 60 × 1000 = 300000 ms; an entry at or beyond this age counts as absent.
    private static final long DEFAULT_TTL_MS = 5 * 60 * 1000L;
    private static final long CLEANUP_INTERVAL_MS = 30 * 1000L;
    private static final int MAX_CACHE_SIZE = 256;

    // Access order is false, so the order is insertion order: adding a 257th key evicts the key
    // inserted earliest. Re-putting an existing key updates its timestamp but keeps its old
    // position.
    public static final Map<String, Entry<CachedItem>> entries = Collections.synchronizedMap(
            new LinkedHashMap<String, Entry<CachedItem>>(16, 0.75f, false) {
                @Override
                public boolean removeEldestEntry(Map.Entry eldest) {
                    return size() > MAX_CACHE_SIZE;
                }
            }
    );

    // Starting at 0 makes the first put run a sweep.
    public static volatile long lastCleanupTime = 0L;

    public static void put(String key, CachedItem item) {
        if (key == null || item == null) {
            return;
        }
        // Replaces any entry for the key, which restarts its five-minute lifetime.
        entries.put(key, new Entry<CachedItem>(item, now()));
        cleanupIfDue();
    }

    public static CachedItem get(String key) {
        if (key == null) {
            return null;
        }
        Entry<CachedItem> entry = entries.get(key);
        if (entry == null) {
            return null;
        }
        if (isExpired(entry, DEFAULT_TTL_MS)) {
            // The two-argument remove drops the key only if it still maps to this exact entry, so
            // a fresh entry put concurrently under the same key survives.
            entries.remove(key, entry);
            return null;
        }
        return entry.value;
    }

    public static CachedItem take(String key) {
        if (key == null) {
            return null;
        }
        // take removes the entry whether or not it has expired; an expired one is discarded and
        // reported as null.
        Entry<CachedItem> entry = entries.remove(key);
        if (entry == null) {
            return null;
        }
        if (isExpired(entry, DEFAULT_TTL_MS)) {
            return null;
        }
        return entry.value;
    }

    private static long now() {
        return System.currentTimeMillis();
    }

    private static boolean isExpired(Entry entry, long ttlMs) {
        // A non-positive TTL disables expiry.
        if (ttlMs <= 0L) {
            return false;
        }
        // Example: stored at 1000 and checked at 301000, the age is 300000 >= 300000, so the entry
        // is expired.
        return now() - entry.timestamp >= ttlMs;
    }

    // Sweeps expired entries at most once per cleanup interval.
    private static void cleanupIfDue() {
        long now = now();
        // Example: last sweep at 10000 and now 35000 gives 25000 < 30000, so there is no sweep
        // yet.
        if (now - lastCleanupTime < CLEANUP_INTERVAL_MS) {
            return;
        }
        lastCleanupTime = now;
        removeExpired(entries, DEFAULT_TTL_MS, now);
    }

    private static <T> void removeExpired(Map<String, Entry<T>> cache, long ttlMs, long now) {
        if (ttlMs <= 0L) {
            return;
        }
        // Iterating a Collections.synchronizedMap view requires holding the map's own lock;
        // without it, concurrent puts could break the iteration.
        synchronized (cache) {
            Iterator<Map.Entry<String, Entry<T>>> iterator = cache.entrySet().iterator();
            while (iterator.hasNext()) {
                Entry<T> entry = iterator.next().getValue();
                // Null values are swept along with stale ones.
                if (entry == null || now - entry.timestamp >= ttlMs) {
                    iterator.remove();
                }
            }
        }
    }

    @ClassMeta(value = {0, 1, 339, 226})
    private static final class Entry<T> {
        public final T value;
        public final long timestamp;

        public Entry(T value, long timestamp) {
            this.value = value;
            this.timestamp = timestamp;
        }
    }

    @ClassMeta(value = {0, 1, 339, 220})
    public static final class CachedItem {
        public final String adId;
        public final String url;
        public final String sign;
        public final Boolean enabled;
        public final String text;
        public final int priority;

        public CachedItem(String adId, String url, String sign, Boolean enabled, String text, int priority) {
            this.adId = stripUnderscores(adId);
            this.url = stripUnderscores(url);
            this.sign = stripUnderscores(sign);
            this.enabled = enabled;
            // Empty or null text is stored as a single space.
            this.text = TextUtils.isEmpty(text) ? " " : text;
            this.priority = priority;
        }
    }

    // Returns the value with every underscore removed, and a single space for null, empty or
    // all-underscore input. Example: for "a_b_c", the first underscore is at 1, so "a" is copied
    // and the loop appends b and c to give "abc".
    public static String stripUnderscores(String value) {
        if (TextUtils.isEmpty(value)) {
            return " ";
        }
        int firstUnderscore = value.indexOf('_');
        if (firstUnderscore < 0) {
            return value;
        }
        int length = value.length();
        // One char shorter than the input is always enough, because the first underscore alone is
        // dropped.
        char[] buffer = new char[length - 1];
        int write = 0;
        if (firstUnderscore > 0) {
            value.getChars(0, firstUnderscore, buffer, 0);
            write = firstUnderscore;
        }
        for (int index = firstUnderscore + 1; index < length; index++) {
            char ch = value.charAt(index);
            if (ch != '_') {
                buffer[write++] = ch;
            }
        }
        // Example: "__" writes nothing, so a single space is returned.
        if (write == 0) {
            return " ";
        }
        return new String(buffer, 0, write);
    }
}
