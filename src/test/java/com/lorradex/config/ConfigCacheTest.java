package com.lorradex.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lorradex.ad.AdInfo;
import com.lorradex.callback2.SdkContext;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConfigCacheTest {

    @Test
    public void slotSwitchesPerSlotTypeSurviveTheMemoryCache() throws Exception {
        SdkContext.init(RuntimeEnvironment.getApplication());
        ConfigCache cache = ConfigCache.getInstance();
        cache.cache.clear();
        cache.loadFromJson(new AdInfo(new JSONObject(
                "{\"config\":{\"full_c_s\":3,\"reward_c_s\":2,\"splash_c_s\":1,\"feed_c_s\":\"on\"}}")));

        assertTrue(cache.isEnabled(8));
        assertFalse(cache.isEnabled(7));
        // Slot types 3 and 4 share the splash switch.
        assertTrue(cache.isEnabled(3));
        assertTrue(cache.isEnabled(4));
        // A value that is not a number is kept as -1: no config, allowed.
        assertEquals(-1, cache.getValue("feed_c_s", 7));
        assertTrue(cache.isEnabled(5));
        // Unknown slot types and unset switches allow.
        assertTrue(cache.isEnabled(2));
        assertTrue(cache.isEnabled(9));

        // The values were stored, so a fresh memory cache reads them back.
        cache.cache.clear();
        assertEquals(2, cache.getValue("reward_c_s", -1));
        assertFalse(cache.isEnabled(7));
    }
}
