/*
 * Runs SettingsManager fetches against a local SettingsServer that serves a fixed JSON document.
 * Each test then checks where the answer landed: the cache, app config, the settings service,
 * image config, per-ad sample rules, the monitor registry and the device id. start points the
 * cached api_host at the server before SdkContext.init, so the fetch made by init goes there too.
 * It waits for that fetch to end and clears the recorded requests, so each test counts only its
 * own. Requests finish on another thread, so the tests poll with await.
 */
package com.lorradex.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.lorradex.callback2.SdkContext;
import com.lorradex.config.AppConfigHolder;
import com.lorradex.device.DeviceIdProvider;
import com.lorradex.sampling.LightTraceConfig;
import com.lorradex.sampling.MonitorRegistry;
import com.lorradex.service.ServiceLocator;
import com.lorradex.service.SettingsService;
import com.lorradex.servers.SettingsServer;

import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsFetchTest {

    private SettingsServer server;
    /**
     * The manager comes from getInstance, and its requesting flag is what the waits poll.
     */
    private final SettingsManager manager = SettingsManager.getInstance();

    @Before
    public void start() throws Exception {
        server = new SettingsServer(null);
        String url = server.start();
        // Several values are out of range on purpose: s_r 1.5, s_d −3, cpu rate 20000, and an ad
        // entry with an empty name.
        server.document = new JSONObject("{\"api_host\":\"" + url + "\",\"app_config\":{\"app_id\":\"5001\"},"
                + "\"ab_device_id\":\"ab-1\","
                + "\"image_config\":{\"d_c_m_size\":2.5,\"pic_tatch\":4,\"pic_only_wifi\":0,\"d_c_url\":\" https://cdn.test/up \"},"
                + "\"ad_sample_config\":[{\"a_n\":\"Feed\",\"s_r\":1.5,\"s_d\":-3,\"i_r\":0.25,\"d_p\":1},{\"a_n\":\"\"}],"
                + "\"monitor_config\":{\"session_timeout\":60000,\"max_active_sessions\":4,"
                + "\"jank\":{\"enable\":true,\"rate\":500},\"cpu\":{\"rate\":20000}}}");
        // The host's earlier run left the settings host; the start fetches from it.
        SdkContext.getCache().settings = new JSONObject().put("api_host", url);
        SdkContext.init(RuntimeEnvironment.getApplication());
        // This waits for the fetch started by init to finish before the test's own requests are
        // counted.
        await(() -> !manager.requesting.get());
        server.requests.clear();
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void fetchAppliesThePlainDocument() throws Exception {
        assertTrue(manager.fetch());
        // Waiting until a request is recorded and requesting is false means the answer has been
        // applied.
        awaitRequests(1);

        JSONObject sent = server.requests.get(0);
        assertEquals(RuntimeEnvironment.getApplication().getPackageName(), sent.getString("package_name"));
        // With no cypher_v4 setting the request carries x-pglcypher "3"; the cypher 4 test expects
        // "4".
        assertEquals("3", sent.getString("x-pglcypher"));
        // The served document has no state_code, so the 20000 comes with the answer and is kept in
        // the cache.
        assertEquals(20000, SdkContext.getCache().settings.getInt("state_code"));
        assertEquals("5001", AppConfigHolder.getInstance().getAppId());
        SettingsService service = ServiceLocator.get("csj_settings");
        assertEquals(20000, service.getSettingsJson().getInt("state_code"));
        // The image limits: 2.5 MB, 4 at a time, any network, the trimmed https URL.
        SettingsConfig.ImageConfig image = SettingsConfig.getConfig();
        // 2.5 MB is 2.5 × 1024 × 1024 = 2621440 bytes.
        assertEquals(2621440, image.cacheSizeBytes);
        assertEquals(4, image.maxConcurrent);
        assertFalse(image.onlyWifi);
        assertEquals("https://cdn.test/up", image.cdnUrl);
        // The per-ad rules, clamped; the entry without a name is skipped.
        SdkSettings.AdConfig feed = SdkSettings.findAdConfig("feed", false);
        // s_r 1.5 is clamped to 1 and s_d −3 to 0; d_p 1 turns deviceCheck on.
        assertEquals(1d, feed.sampleRate, 0d);
        assertEquals(0L, feed.sampleDuration);
        assertTrue(feed.deviceCheck);
        assertEquals(1, SdkSettings.adConfigs.size());
        // The lookup ignores case ("Feed" is found as "feed", "draw" as "DRAW"), but with true as
        // the second argument it finds nothing.
        assertNull(SdkSettings.findAdConfig("feed", true));
        // The trace configs take the shared limits as their defaults.
        MonitorRegistry registry = MonitorRegistry.getInstance();
        assertEquals(60000L, registry.getSessionTimeout());
        assertEquals(500, registry.getJankConfig().getRate());
        assertEquals(4, registry.getJankConfig().getMaxActiveSessions());
        // The document asks for 20000, yet the CPU trace reports 10000.
        assertEquals(10000, registry.getCpuConfig().getRate());
        // No "mem" object: the memory trace stays at its DEFAULT.
        assertSame(LightTraceConfig.DEFAULT, registry.getMemConfig());
        // The ab-device-id the server handed out is the device id now.
        assertEquals("ab-1", DeviceIdProvider.getStoredAbDeviceId());
        assertEquals("ab-1", DeviceIdProvider.getId());
    }

    @Test
    public void cypherFourAnswerIsDecodedThroughTheEncryptService() throws Exception {
        SettingsService service = ServiceLocator.get("csj_settings");
        service.storeSettings(new JSONObject().put("cypher_v4", true));
        // The ad rules are replaced, so the lower-case "draw" entry can only come from this fetch.
        server.document.put("ad_sample_config", new org.json.JSONArray("[{\"a_n\":\"draw\",\"s_r\":0.5}]"));

        assertTrue(manager.fetch());
        awaitRequests(1);

        assertEquals("4", server.requests.get(0).getString("x-pglcypher"));
        assertEquals(0.5d, SdkSettings.findAdConfig("DRAW", false).sampleRate, 0d);
        assertEquals(20000, SdkContext.getCache().settings.getInt("state_code"));
    }

    @Test
    public void failedRequestIsRetriedThenTheKeptDocumentIsApplied() throws Exception {
        server.failNext(1);
        assertTrue(manager.fetch());
        // One failure, then the retry gets the document.
        awaitRequests(2);
        assertEquals(20000, SdkContext.getCache().settings.getInt("state_code"));
        // A successful answer is kept, and the all-fail case below applies it again.
        assertNotNull(manager.loadKept());

        // Every attempt fails: after the retries the kept document is applied again.
        server.requests.clear();
        // The applied state is wiped so that only the kept document can bring it back.
        SdkSettings.reset();
        SettingsConfig.applyConfig((JSONObject) null);
        // MAX_RETRIES + 1 failures cover the first attempt and every retry.
        server.failNext(SettingsManager.MAX_RETRIES + 1);
        // The Applier sets failed once all attempts have failed; the test waits on that flag.
        final SettingsManager.Applier applier = (SettingsManager.Applier) manager.listener;
        applier.failed = false;
        assertTrue(manager.fetch());
        await(() -> applier.failed);

        assertEquals(SettingsManager.MAX_RETRIES + 1, server.requests.size());
        // The feed rule and the limit of 4 come back from the kept document, not from the server.
        assertNotNull(SdkSettings.findAdConfig("feed", false));
        assertEquals(4, SettingsConfig.getConfig().maxConcurrent);
    }

    private void awaitRequests(int count) throws Exception {
        await(() -> server.requests.size() >= count && !manager.requesting.get());
    }

    /**
     * Polls every 20 ms and throws AssertionError once 10 s have passed.
     */
    private static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
        }
    }
}
