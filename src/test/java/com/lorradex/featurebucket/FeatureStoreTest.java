/*
 * Tests a feature store that buckets recorded events into time windows per group and serves
 * aggregated features, then checks that the rule and strategy parsers fill in their defaults.
 * Rules are loaded from a JSON array first. Events go in through record with an explicit
 * timestamp, and getFeature reads results by output name, rule id and group value.
 */
package com.lorradex.featurebucket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lorradex.callback2.SdkContext;
import com.lorradex.config.FeatureItem;
import com.lorradex.parser.RuleParser;
import com.lorradex.parser.StrategyParser;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FeatureStoreTest {

    /**
     * Two rules grouping by type over a 600 s window in 60 s buckets. The first averages, counts
     * and takes the median of show load times, and exposes only the average and count under one
     * output name. The second keeps send codes as sequences, one in arrival order and one ordered
     * by price descending, and has no outputs.
     */
    private static final String RULES = "[{\"ruleId\":\"show_load_time\",\"config\":{\"groupBy\":\"type\","
            + "\"window\":{\"time\":600,\"bucketSize\":60},\"aggregate\":["
            + "{\"function\":\"avg\",\"field\":\"load_time\",\"as\":\"time_avg\",\"trigger\":{\"event\":\"show\"}},"
            + "{\"function\":\"count\",\"as\":\"show_cnt\",\"trigger\":{\"event\":\"show\"}},"
            + "{\"function\":\"quantile\",\"field\":\"load_time\",\"quantile\":0.5,\"as\":\"time_p50\",\"trigger\":{\"event\":\"show\"}}],"
            + "\"outputs\":[{\"value\":\"time_avg,show_cnt\",\"as\":\"cache_fea_load_send_time\"}]}},"
            + "{\"ruleId\":\"send_show_seq\",\"config\":{\"groupBy\":\"type\",\"window\":{\"time\":600,\"bucketSize\":60},\"aggregate\":["
            + "{\"function\":\"sequence\",\"field\":\"code\",\"as\":\"send_seq\",\"trigger\":{\"event\":\"send\"}},"
            + "{\"function\":\"sequence\",\"field\":\"code\",\"as\":\"send_price_seq\",\"orderValue\":\"price\",\"orderAsc\":false,"
            + "\"trigger\":{\"event\":\"send\"}}]}}]";

    @Test
    public void featuresAggregateInsideTheWindowFromTheSettingsRules() throws Exception {
        SdkContext.init(RuntimeEnvironment.getApplication());
        FeatureStore store = FeatureStore.getInstance();
        store.applyRules(new JSONArray(RULES));
        long now = System.currentTimeMillis();

        // One show older than the ten-minute window, then three inside it, the first in the
        // window's first bucket; another type apart.
        long firstBucket = (now / 1000 - 600) / 60 + 1;
        // firstBucket is the oldest minute bucket still inside the window. With now at 1,000,000 s
        // it is 999,400 / 60 = 16656, plus 1 for 16657, and times 60,000 gives its start in
        // milliseconds.
        store.record("show", new JSONObject("{\"type\":\"feed\",\"load_time\":9000}"), now - 700_000L);
        store.record("show", new JSONObject("{\"type\":\"feed\",\"load_time\":300}"), firstBucket * 60_000L);
        store.record("show", new JSONObject("{\"type\":\"feed\",\"load_time\":400}"), now - 1_000L);
        store.record("show", new JSONObject("{\"type\":\"feed\",\"load_time\":800}"), now);
        store.record("show", new JSONObject("{\"type\":\"banner\",\"load_time\":50}"), now);

        JSONObject load = (JSONObject) store.getFeature("cache_fea_load_send_time", "show_load_time", "feed");
        // Only the three feed shows in the window count: (300 + 400 + 800) / 3 = 500. The 9000
        // outside the window and the banner row are left out.
        assertEquals(500d, load.getDouble("time_avg"), 1e-9);
        assertEquals(3, load.getInt("show_cnt"));
        // Only the aliases the output names.
        assertEquals(2, load.length());
        assertNull(store.getFeature("unknown_output", "show_load_time", "feed"));
        // The expired bucket left the table; none of its rows survive.
        for (FeatureCacheDb.BucketRow row : FeatureCacheDb.query("show_load_time", null, -1, -1)) {
            // The cutoff key is the bucket just before firstBucket, so the show 700 s old falls at
            // or below it.
            assertTrue(row.bucketKey > (now / 1000 - 600) / 60);
        }
        // A rule without outputs shows every alias under any name.
        store.record("send", new JSONObject("{\"type\":\"feed\",\"code\":\"A\",\"price\":1}"), now - 3);
        store.record("send", new JSONObject("{\"type\":\"feed\",\"code\":\"B\",\"price\":3}"), now - 2);
        store.record("send", new JSONObject("{\"type\":\"feed\",\"code\":\"C\",\"price\":2}"), now - 1);
        JSONObject seq = (JSONObject) store.getFeature("cache_fea_send_seq", "send_show_seq", "feed");
        assertEquals("[\"A\",\"B\",\"C\"]", seq.getJSONArray("send_seq").toString());
        // Ordered by price descending: B at 3, C at 2, A at 1.
        assertEquals("[\"B\",\"C\",\"A\"]", seq.getJSONArray("send_price_seq").toString());
        // No send event was recorded for banner, so that group has no feature.
        assertNull(store.getFeature("cache_fea_send_seq", "send_show_seq", "banner"));
    }

    @Test
    public void parsersKeepTheirDefaults() throws Exception {
        SdkContext.init(RuntimeEnvironment.getApplication());
        assertNull(RuleParser.parseRules(new JSONArray()));
        // The rules set no rate, so the parsed rule keeps NaN.
        assertTrue(Float.isNaN(RuleParser.parseRules(new JSONArray(RULES)).get(0).rate));
        List<FeatureItem> items = StrategyParser.parseStrategies(new JSONArray(
                "[1,{\"strategyId\":\"s\",\"dependStrategyIds\":[\"\"],\"config\":{\"functions\":[2]}}]"));
        // The bare number in the array yields no item, a dependency list holding only an empty id
        // comes back null, and a non-object function entry is dropped.
        assertEquals(1, items.size());
        assertEquals(1, items.get(0).version);
        assertNull(items.get(0).dependStrategyIds);
        assertEquals(0, items.get(0).functions.size());
    }
}
