/*
 * Checks that ConfigCache takes per-slot switch values from the "config" object of an ad response
 * and also writes them to shared preferences. The test loads three keys through loadFromJson. It
 * then reads them back by slot number through isEnabled and by key through getValue.
 */
package com.lorradex.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.lorradex.ad.AdInfo;
import com.lorradex.callback2.SdkContext;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConfigTest {

    @Before
    public void start() {
        SdkContext.init(RuntimeEnvironment.getApplication());
    }

    @Test
    public void j24SlotSwitchesComeFromTheAdsConfigAndAreStored() throws Exception {
        // The cache is obtained through getInstance, so values loaded here can remain visible to
        // later tests in the same process.
        ConfigCache cache = ConfigCache.getInstance();
        cache.loadFromJson(new AdInfo(new JSONObject(
                "{\"config\":{\"reward_c_s\":2,\"full_c_s\":3,\"draw_c_s\":\"on\"}}")));
        // With reward_c_s at 2 and full_c_s at 3 loaded, slot 7 must read as disabled and slot 8
        // as enabled.
        assertFalse(cache.isEnabled(7));
        assertTrue(cache.isEnabled(8));
        // A value that is not an integer is kept as -1, which allows like no config.
        assertEquals(-1, cache.getValue("draw_c_s", 5));
        // Slots 9 and 5 must both read as enabled under the same load.
        assertTrue(cache.isEnabled(9));
        assertTrue(cache.isEnabled(5));
        // Reading the preferences file directly shows the value was written under its own key in
        // "sp_meta_common_config"; the default of 0 would fail this check if nothing had been
        // stored.
        assertEquals(2, RuntimeEnvironment.getApplication()
                .getSharedPreferences("sp_meta_common_config", Context.MODE_PRIVATE).getInt("reward_c_s", 0));
    }
}
