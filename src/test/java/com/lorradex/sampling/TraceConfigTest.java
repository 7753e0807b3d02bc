/*
 * Checks how TraceConfig, LightTraceConfig and JankTraceConfig are built by fromJson from a JSON
 * object, a caller session TTL and a caller maximum session count. Values present in the JSON
 * override the caller limits. Missing keys take per-class defaults, and a null object returns each
 * class's shared DEFAULT. Values that are not positive fall back to defaults, except that rate
 * becomes 0 and interval 0 stays 0, which turns sampling off. Limits that are not positive fall
 * back to 180000 ms and 16.
 */
package com.lorradex.sampling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.lorradex.callback2.SdkContext;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TraceConfigTest {

    /**
     * All keys are set and positive; rate 15000 is above the 10000 that is read back.
     */
    private static final String FULL = "{\"enable\":true,\"rate\":15000,\"f_rate\":300,\"interval\":5000,"
            + "\"window_interval\":700,\"window_count\":3,\"destroy_delay\":900,\"jank_interval\":50,"
            + "\"max_session_ttl\":60000,\"max_active_sessions\":5}";
    private static final String NON_POSITIVE = "{\"enable\":true,\"rate\":-5,\"f_rate\":200,\"interval\":0,"
            + "\"window_interval\":0,\"window_count\":-1,\"destroy_delay\":0,\"jank_interval\":-3,"
            + "\"max_session_ttl\":0,\"max_active_sessions\":-2}";

    @Test
    public void traceConfigFromJson() throws Exception {
        SdkContext.init(RuntimeEnvironment.getApplication());
        // A caller TTL of 1000 and a caller maximum of 1 are passed in to show that the JSON
        // values win.
        TraceConfig c = TraceConfig.fromJson(new JSONObject(FULL), 1000L, 1);

        assertTrue(c.shouldSample());
        // The 15000 in the JSON comes back as 10000.
        assertEquals(10000, c.getRate());
        assertEquals(300, c.getSecondaryRate());
        assertEquals(5000, c.getIntervalMs());
        assertEquals(700, c.getWindowIntervalMs());
        assertEquals(3, c.getWindowCount());
        assertEquals(900, c.getDestroyDelayMs());
        // max_session_ttl 60000 from the JSON replaces the caller's 1000.
        assertEquals(60000L, c.getMaxSessionTtlMs());
        assertEquals(5, c.getMaxActiveSessions());
    }

    @Test
    public void lightTraceConfigFromJson() throws Exception {
        SdkContext.init(RuntimeEnvironment.getApplication());
        LightTraceConfig c = LightTraceConfig.fromJson(new JSONObject(FULL), 1000L, 1);

        assertTrue(c.shouldSample());
        assertEquals(10000, c.getRate());
        assertEquals(300, c.getSecondaryRate());
        assertEquals(5000, c.getIntervalMs());
        assertEquals(700, c.getWindowIntervalMs());
        assertEquals(3, c.getWindowCount());
        assertEquals(900, c.getDestroyDelayMs());
        assertEquals(60000L, c.getMaxSessionTtlMs());
        assertEquals(5, c.getMaxActiveSessions());
    }

    @Test
    public void jankTraceConfigFromJson() throws Exception {
        SdkContext.init(RuntimeEnvironment.getApplication());
        JankTraceConfig c = JankTraceConfig.fromJson(new JSONObject(FULL), 1000L, 1);

        assertTrue(c.shouldSample());
        assertEquals(10000, c.getRate());
        assertEquals(300, c.getSecondaryRate());
        assertEquals(5000, c.getIntervalMs());
        assertEquals(700, c.getWindowIntervalMs());
        assertEquals(3, c.getWindowCount());
        assertEquals(900, c.getDestroyDelayMs());
        // Only the jank config has a jank interval, and it reads jank_interval 50 from the JSON.
        assertEquals(50, c.getJankIntervalMs());
        assertEquals(60000L, c.getMaxSessionTtlMs());
        assertEquals(5, c.getMaxActiveSessions());
    }

    @Test
    public void missingKeysTakeDefaultsAndCallerLimits() {
        JSONObject empty = new JSONObject();
        TraceConfig t = TraceConfig.fromJson(empty, 90000L, 8);
        // Without "enable", no sampling happens.
        assertFalse(t.shouldSample());
        // The defaults differ by class: the trace config uses a 3000 ms interval, 1000 ms windows,
        // a count of 4 and a 2000 ms destroy delay.
        assertEquals(3000, t.getIntervalMs());
        assertEquals(1000, t.getWindowIntervalMs());
        assertEquals(4, t.getWindowCount());
        assertEquals(2000, t.getDestroyDelayMs());
        // With no keys the caller's 90000 ms and 8 are used as they are.
        assertEquals(90000L, t.getMaxSessionTtlMs());
        assertEquals(8, t.getMaxActiveSessions());

        LightTraceConfig l = LightTraceConfig.fromJson(empty, 90000L, 8);
        assertFalse(l.shouldSample());
        // The light config has a 60000 ms interval and an 8000 ms destroy delay by default.
        assertEquals(60000, l.getIntervalMs());
        assertEquals(1000, l.getWindowIntervalMs());
        assertEquals(4, l.getWindowCount());
        assertEquals(8000, l.getDestroyDelayMs());
        assertEquals(90000L, l.getMaxSessionTtlMs());
        assertEquals(8, l.getMaxActiveSessions());

        JankTraceConfig j = JankTraceConfig.fromJson(empty, 90000L, 8);
        assertFalse(j.shouldSample());
        assertEquals(3000, j.getIntervalMs());
        // The jank config defaults to 500 ms windows, a count of 2 and a 100 ms jank interval.
        assertEquals(500, j.getWindowIntervalMs());
        assertEquals(2, j.getWindowCount());
        assertEquals(2000, j.getDestroyDelayMs());
        assertEquals(100, j.getJankIntervalMs());
        assertEquals(90000L, j.getMaxSessionTtlMs());
        assertEquals(8, j.getMaxActiveSessions());

        // A null object returns the class's shared DEFAULT instance, not a new object.
        assertSame(TraceConfig.DEFAULT, TraceConfig.fromJson(null, 90000L, 8));
        assertSame(LightTraceConfig.DEFAULT, LightTraceConfig.fromJson(null, 90000L, 8));
        assertSame(JankTraceConfig.DEFAULT, JankTraceConfig.fromJson(null, 90000L, 8));
    }

    @Test
    public void nonPositiveValuesFallBackButZeroIntervalStopsSampling() throws Exception {
        JSONObject bad = new JSONObject(NON_POSITIVE);
        TraceConfig t = TraceConfig.fromJson(bad, 90000L, 8);
        // A rate of −5 comes back as 0, while f_rate 200 is kept.
        assertEquals(0, t.getRate());
        assertEquals(200, t.getSecondaryRate());
        assertEquals(0, t.getIntervalMs());
        // "enable" is true, but the interval of 0 stays 0 and turns sampling off.
        assertFalse(t.shouldSample());
        // The other values that are not positive take the same defaults as missing keys.
        assertEquals(1000, t.getWindowIntervalMs());
        assertEquals(4, t.getWindowCount());
        assertEquals(2000, t.getDestroyDelayMs());
        // The JSON's 0 TTL and −2 maximum fall back to 180000 and 16, not to the caller's 90000
        // and 8.
        assertEquals(180000L, t.getMaxSessionTtlMs());
        assertEquals(16, t.getMaxActiveSessions());

        LightTraceConfig l = LightTraceConfig.fromJson(bad, 90000L, 8);
        assertEquals(0, l.getRate());
        assertFalse(l.shouldSample());
        assertEquals(1000, l.getWindowIntervalMs());
        assertEquals(4, l.getWindowCount());
        assertEquals(8000, l.getDestroyDelayMs());
        assertEquals(180000L, l.getMaxSessionTtlMs());
        assertEquals(16, l.getMaxActiveSessions());

        JankTraceConfig j = JankTraceConfig.fromJson(bad, 90000L, 8);
        assertEquals(0, j.getRate());
        assertFalse(j.shouldSample());
        assertEquals(500, j.getWindowIntervalMs());
        assertEquals(2, j.getWindowCount());
        assertEquals(2000, j.getDestroyDelayMs());
        assertEquals(100, j.getJankIntervalMs());
        assertEquals(180000L, j.getMaxSessionTtlMs());
        assertEquals(16, j.getMaxActiveSessions());

        // Caller limits that are not positive fall back too.
        TraceConfig d = TraceConfig.fromJson(new JSONObject("{\"enable\":true,\"f_rate\":1}"), 0L, 0);
        assertTrue(d.shouldSample());
        assertEquals(180000L, d.getMaxSessionTtlMs());
        assertEquals(16, d.getMaxActiveSessions());
    }
}
