package com.lorradex.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.lorradex.ad.AdInfo;
import com.lorradex.appinfo.AdIdentity;
import com.lorradex.callback2.SdkContext;

import org.json.JSONObject;
import org.junit.After;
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

    @After
    public void clear() {
        SdkContext.getCache().settings = new JSONObject();
        AppConfigHolder.getInstance().refresh();
    }

    @Test
    public void appConfigIsReadFromTheSettingsAtRefresh() throws Exception {
        AppConfigHolder holder = AppConfigHolder.getInstance();
        SdkContext.getCache().settings = new JSONObject(
                "{\"api_host\":\"http://127.0.0.1:8080\",\"app_config\":{\"app_id\":\"5001\",\"event_enable\":1}}");
        // Not seen before the refresh.
        assertEquals("", holder.getAppId());
        holder.refresh();
        assertEquals("5001", holder.getAppId());
        assertTrue(holder.isEventEnabled());
        assertFalse(holder.isDisabled());
        assertEquals("http://127.0.0.1:8080/api/ad/union/sdk/stats/batch/",
                AdIdentity.buildUrl("/api/ad/union/sdk/stats/batch/"));
        assertEquals(RuntimeEnvironment.getApplication().getPackageName(), AdIdentity.getPackageName());
    }

    @Test
    public void withoutHostThereIsNoUrl() {
        assertNull(AdIdentity.buildUrl("/api/ad/union/sdk/stats/batch/"));
    }

    @Test
    public void anAdIsReportedUnderItsTagOrTheTagOfItsSlotType() throws Exception {
        AdInfo reward = new AdInfo(new JSONObject("{\"ad_slot_type\":7,\"req_id\":\"r1\",\"ad_id\":\"a1\"}"));
        assertEquals(7, AdIdentity.getType(AdIdentity.getKey(reward)));
        assertEquals("r1_a1", reward.getKey());
        assertEquals("r1", reward.getExtraMap().get("request_id"));
        AdInfo tagged = new AdInfo(new JSONObject("{\"ad_slot_type\":7,\"tag\":\"custom\"}"));
        assertEquals("custom", AdIdentity.getKey(tagged));
        assertEquals(0, AdIdentity.getType("custom"));
    }

    @Test
    public void j24SlotSwitchesComeFromTheAdsConfigAndAreStored() throws Exception {
        ConfigCache cache = ConfigCache.getInstance();
        cache.loadFromJson(new AdInfo(new JSONObject(
                "{\"config\":{\"reward_c_s\":2,\"full_c_s\":3,\"draw_c_s\":\"on\"}}")));
        assertFalse(cache.isEnabled(7));
        assertTrue(cache.isEnabled(8));
        // A value that is not an integer is kept as -1, which allows like no config.
        assertEquals(-1, cache.getValue("draw_c_s", 5));
        assertTrue(cache.isEnabled(9));
        assertTrue(cache.isEnabled(5));
        assertEquals(2, RuntimeEnvironment.getApplication()
                .getSharedPreferences("sp_meta_common_config", Context.MODE_PRIVATE).getInt("reward_c_s", 0));
    }
}
