/*
 * Checks AdCache's static bookkeeping and NetResponse's duration. AdCache caches requests by id
 * together with their rit and timestamp metadata, counts them per rit against the current
 * session's providers, and sends rate-limited stats to a listener. AdCache state is static, so the
 * first test calls configure(0, 0, false) before its real configuration.
 */
package com.lorradex.adcache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lorradex.callback2.SdkContext;
import com.lorradex.model.Provider;
import com.lorradex.model.Session;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdCacheTest {

    /**
     * Builds the metadata a get-ads request carries, with the keys cacheRequest reads: the get-ads
     * flag, the rit, the request time and the merge flag.
     */
    private static Map<String, Object> getAds(String rit, long ts, boolean canMerge) {
        Map<String, Object> metadata = new HashMap<>();
        metadata.put("is_get_ads", true);
        metadata.put("get_ads_rit", rit);
        metadata.put("get_ads_request_ts", ts);
        metadata.put("can_merge_same_rit_request", canMerge);
        return metadata;
    }

    private static Provider provider(Object requestId) {
        return new Provider("p", new Provider.Request(requestId));
    }

    // Requests are kept by id; a session's providers count them per rit and find the ones
    // that must not be merged; stats go out at most once per interval.
    @Test
    public void requestMergeAndStats() {
        SdkContext.init(RuntimeEnvironment.getApplication());
        AdCache.configure(0, 0, false);
        AdCache.configure(1, 60_000L, true);
        AdCache.setMergeEnabled(true);
        AdCache.cacheRequest(getAds("r1", 500L, false), "req-1", 1L);
        AdCache.cacheRequest(getAds("r1", 300L, true), "req-2", 1L);
        AdCache.cacheRequest(getAds("r2", 0L, true), "req-3", 1L);
        Map<String, Object> notGetAds = new HashMap<>();
        notGetAds.put("get_ads_rit", "r1");
        // req-4 has a rit but no is_get_ads flag, so "r1" counts only req-1 and req-2, and
        // countRequests returns 2.
        AdCache.cacheRequest(notGetAds, "req-4", 1L);
        assertEquals("r1", AdCache.getRit(getAds("r1", 0L, false)));

        Session session = new Session();
        // Provider 42 has a non-string id that matches no cached request.
        session.providers.addAll(Arrays.asList(provider("req-1"), provider("req-2"), provider("req-3"),
                provider("req-4"), provider(42)));
        AdCache.setSession(session);
        assertEquals(2, AdCache.countRequests("r1"));
        // hasMergeableEntry is true for "r1" while req-1 is cached with can_merge_same_rit_request
        // false. The only "r2" entry has the flag true, so "r2" gives false.
        assertTrue(AdCache.hasMergeableEntry("r1"));
        assertFalse(AdCache.hasMergeableEntry("r2"));

        final List<AdCache.MergeStats> reports = new ArrayList<>();
        AdCache.setListener(reports::add);
        // A dispatch with first argument 1 reports nothing.
        AdCache.dispatchStats(1, session.providers, null, 100_000L);
        assertTrue(reports.isEmpty());
        AdCache.dispatchStats(2, Arrays.asList(provider("req-1"), provider("req-2"), provider("req-3")),
                Arrays.asList(provider("req-3")), 100_000L);
        // This call comes 59999 ms after the reported dispatch, inside the 60000 ms interval, so
        // the listener still holds one report.
        AdCache.dispatchStats(2, session.providers, null, 159_999L);
        assertEquals(1, reports.size());
        AdCache.MergeStats stats = reports.get(0);
        assertEquals(2, stats.requestCount);
        assertEquals(3, stats.mergedCount);
        // The timestamps span the two "r1" requests (300 and 500); req-3's 0 does not lower the
        // minimum.
        assertEquals(300L, stats.minTs);
        assertEquals(500L, stats.maxTs);
        assertEquals(Integer.valueOf(2), stats.ritCounts.get("r1"));
        assertEquals(1, stats.otherCount);
        // 160000 − 100000 = 60000, exactly one interval, so a request is allowed again.
        assertTrue(AdCache.canRequestNow(2, 160_000L));

        // With req-1 removed, "r1" keeps only req-2, whose merge flag is true, so
        // hasMergeableEntry turns false. Reconfiguring with false then leaves a count of 0.
        AdCache.removeCachedEntry("req-1");
        assertFalse(AdCache.hasMergeableEntry("r1"));
        AdCache.configure(1, 60_000L, false);
        assertEquals(0, AdCache.countRequests("r1"));
    }

    // The duration of a network result runs from its start to its end.
    @Test
    public void netResponseDuration() {
        SdkContext.init(RuntimeEnvironment.getApplication());
        NetResponse response = new NetResponse(true, 200, "http://127.0.0.1/x", null, "x", 1_000L, 1_250L);
        // 1250 − 1000 = 250.
        assertEquals(250L, response.getDuration());
    }
}
