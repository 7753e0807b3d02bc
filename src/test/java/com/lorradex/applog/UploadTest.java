/*
 * Tests app-log uploading through UploaderFactory and EventUploader against a local
 * CollectionServer, whose upload paths are stored in settings. Each test starts by clearing
 * HostConnector's static failure counts, block times and last attempt times, and ends by resetting
 * settings to null. Events come from a helper that binds each AppLogEvent to HostPreferences and a
 * shared AppLogger. The first test checks the upload headers and body for the app-log and
 * mediation paths and the results returned. The second shows that an answer without a valid
 * signature maps to code 512. The third covers an unresolvable host: the first failure is only
 * counted, a later batch is retried over a configured direct IP, and the host is then blocked from
 * further retries.
 */
package com.lorradex.applog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.lorradex.bridge4.CsjSettings;
import com.lorradex.bridge4.ExtendedProfile;
import com.lorradex.callback2.SdkContext;
import com.lorradex.config.AppConfig;
import com.lorradex.config.AppLogger;
import com.lorradex.event.AppLogEvent;
import com.lorradex.event.HostPreferences;
import com.lorradex.net.NetworkResponse;
import com.lorradex.servers.CollectionServer;
import com.lorradex.service.ServiceLocator;
import com.lorradex.service.SettingsService;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

/** The app-log uploads over HostConnector, up to the collection server. */
@RunWith(RobolectricTestRunner.class)
public class UploadTest {
    private CollectionServer server;
    private String base;
    private final AppLogger logger = new AppLogger(new AppConfig());

    @Before
    public void start() throws Exception {
        SdkContext.init(RuntimeEnvironment.getApplication());
        server = new CollectionServer();
        base = server.start();
        // Both collection URLs point at the local server. The other tests override them, and
        // stop() clears settings again.
        settings(new JSONObject().put(SettingsService.KEY_URL, base + "/applog/")
                .put(SettingsService.KEY_MEDIATION_LOG_URL, base + "/mediation/"));
        // HostConnector keeps its per-host state in static maps. Clearing them keeps a failure
        // count or block from one test from changing retry behaviour in the next.
        HostConnector.failCounts.clear();
        HostConnector.blockedUntil.clear();
        HostConnector.lastAttemptTimes.clear();
    }

    @After
    public void stop() {
        settings(null);
        server.stop();
    }

    private static void settings(JSONObject json) {
        ((SettingsService) ServiceLocator.get("csj_settings")).storeSettings(json);
    }

    /**
     * Each event's log_extra is a JSON string carrying a req_id and uid 77. The upload header's
     * uid field is read from it, as the first test's header check shows.
     */
    private List<AppLogEvent> events(String... names) throws Exception {
        List<AppLogEvent> list = new ArrayList<>();
        for (String name : names) {
            AppLogEvent event = new AppLogEvent.Builder().setEventName(name).setLabel(name).setTag("feed_ad")
                    .setPayload(new JSONObject().put("log_extra", "{\"req_id\":\"req-" + name + "\",\"uid\":77}"))
                    .build(null);
            event.bindConfig(HostPreferences.getInstance(), logger);
            list.add(event);
        }
        return list;
    }

    @Test
    public void factoryUploadsAppLogAndMediationBatches() throws Exception {
        UploaderFactory factory = new UploaderFactory(HostPreferences.getInstance(), logger);
        // The call uploads synchronously enough that its NetworkResponse is returned directly, and
        // the server-side copy is awaited afterwards for up to 5 s.
        NetworkResponse appLog = (NetworkResponse) factory.dispatchEvents(events("show", "click"), null);
        CollectionServer.Upload upload = server.await("/applog/", 5000);
        assertEquals("application/octet-stream;tt-data=a", upload.headers.get("Content-Type"));
        JSONObject header = upload.json.getJSONObject("header");
        assertEquals(77, header.getLong("uid"));
        assertEquals("Android", header.getString("os"));
        JSONArray sent = upload.json.getJSONArray("event_v3");
        // Events keep their order in event_v3, so the second event in the batch, "click", sits at
        // index 1.
        assertEquals("click", sent.getJSONObject(1).getString("event"));
        // The stand-in cannot sign its answer: the upload is refused as an unsigned answer would be.
        assertFalse(appLog.success);
        // The refused upload still reports code 512, offline=true and the answer's log id.
        assertEquals(512, appLog.code);
        assertTrue(appLog.offline);
        assertEquals("log-1", appLog.logId);

        // Mediation events go to the separate mediation URL with the x-pglcypher header "4", and
        // the plain success answer there gives success with HTTP 200.
        NetworkResponse mediation = (NetworkResponse) factory.dispatchAppLogEvents(events("mediation_show"), null);
        CollectionServer.Upload m = server.await("/mediation/", 5000);
        assertEquals("4", m.headers.get("x-pglcypher"));
        assertEquals("mediation_show", m.json.getJSONArray("event_v3").getJSONObject(0).getString("event"));
        assertTrue(mediation.success);
        assertEquals(200, mediation.code);
    }

    @Test
    public void answersWithoutAValidSignatureAre512EvenWhenStale() throws Exception {
        EventUploader uploader = new EventUploader(HostPreferences.getInstance(), logger,
                ServiceLocator.get("csj_settings"), ServiceLocator.get("device_info_new"), null);
        // A stale timestamp is not reported as 513: the signature is checked first.
        server.answer = new JSONObject().put("message", "success").put("s_sig_ts", "1000000000_c2lnbmF0dXJl");
        // Both s_sig_ts values, one with a far-past timestamp and one with a short malformed
        // value, come back as 512.
        assertEquals(512, ((NetworkResponse) uploader.buildResult(events("click"))).code);
        server.answer = new JSONObject().put("message", "success").put("s_sig_ts", "12_x");
        assertEquals(512, ((NetworkResponse) uploader.buildResult(events("click"))).code);
        // A server that does not say success is offline but keeps its HTTP code.
        server.answer = new JSONObject().put("message", "fail");
        NetworkResponse refused = (NetworkResponse) uploader.buildResult(events("click"));
        assertEquals(512, refused.code);
        assertTrue(refused.offline);
    }

    @Test
    public void networkFailuresAreCountedThenRetriedOverADirectHostThenBlocked() throws Exception {
        settings(new JSONObject().put(SettingsService.KEY_URL, "http://collector.invalid:" + server.port() + "/applog/")
                .put(SettingsService.KEY_DIRECT_CONNECT_THRESHOLD, 1)
                .put(SettingsService.KEY_DIRECT_HOSTS, new JSONObject().put("applog", new JSONArray().put("127.0.0.1"))));
        ExtendedProfile device = ServiceLocator.get("device_info_new");
        // The device as one with an IPv4 address, whatever network the test machine has.
        ExtendedProfile ipv4 = (ExtendedProfile) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{ExtendedProfile.class},
                (proxy, m, a) -> m.getName().equals("isIpv4Enabled") ? Boolean.TRUE : m.invoke(device, a));
        EventUploader uploader = new EventUploader(HostPreferences.getInstance(), logger,
                (CsjSettings) ServiceLocator.get("csj_settings"), ipv4, null);

        // The first failure only counts: fewer than 5 events and 5 s have passed since it.
        NetworkResponse first = (NetworkResponse) uploader.buildResult(events("show"));
        assertEquals(1, HostConnector.failCounts.get("applog").get());
        assertFalse(first.retried);
        assertTrue(first.error instanceof java.net.UnknownHostException);

        List<AppLogEvent> later = events("show", "a", "b", "c", "d", "e");
        ShadowSystemClock.advanceBy(Duration.ofSeconds(6));
        NetworkResponse second = (NetworkResponse) uploader.buildResult(later);
        assertTrue(second.retried);
        assertEquals("127.0.0.1", second.address);
        assertEquals(512, second.code);
        CollectionServer.Upload direct = server.await("/applog/", 5000);
        assertNotNull(direct);
        JSONObject extra = new JSONObject(direct.json.getJSONArray("event_v3").getJSONObject(0)
                .getJSONObject("params").getString("ad_extra_data"));
        assertTrue(extra.getString("error_msg"), extra.getString("error_msg").startsWith("127.0.0.1 ipv4"));

        // The host is now blocked: the next failure is not retried.
        NetworkResponse third = (NetworkResponse) uploader.buildResult(events("show", "a", "b", "c", "d", "e"));
        assertFalse(third.retried);
        // Across all three attempts the server received exactly one app-log upload: the direct
        // retry.
        assertEquals(1, server.count("/applog/"));
    }
}
