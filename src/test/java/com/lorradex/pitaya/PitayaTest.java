/*
 * Robolectric tests for starting the analytics plug-in through PitayaUtils. They cover the
 * settings switch and the plug-in package gating the start, retries whose delay grows with each
 * attempt, a start that waits for a device id, the interaction business's state and config,
 * provider lookups in ProviderRegistry, and where the plug-in's events are sent. PitayaUtils, the
 * interaction business and the plug-in from ServiceLocator keep state in static or shared fields,
 * so setUp resets them before each test. Retries are run by moving the Robolectric clock forward
 * and idling the looper of HandlerProvider's handler thread.
 */
package com.lorradex.pitaya;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.util.SparseArray;

import com.ext.analytics.AnalyticsPlugin;
import com.lorradex.callback2.SdkContext;
import com.lorradex.config.AppConfigHolder;
import com.lorradex.debug.Initializer;
import com.lorradex.device.DeviceIdProvider;
import com.lorradex.init.InitParams;
import com.lorradex.interact.AdUserInteractBusiness;
import com.lorradex.remote.Bridge;
import com.lorradex.remote.EventListener;
import com.lorradex.service.ServiceLocator;
import com.lorradex.thread.HandlerProvider;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PitayaTest {
    /**
     * Package name under which installPlugin registers the plug-in; its presence and install flag
     * decide whether a start is attempted.
     */
    private static final String PLUGIN = "com.byted.csj.ext";

    private Application app;
    private AnalyticsPlugin plugin;

    /**
     * Puts the static start state back to no start, no retry and interaction state 0, and empties
     * the plug-in's session, events and callbacks, so one test's pending retry or started plug-in
     * cannot leak into the next.
     */
    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        PitayaUtils.initialized = false;
        PitayaUtils.initializing.set(false);
        PitayaUtils.retryCount = 0;
        PitayaUtils.retryTask = null;
        AdUserInteractBusiness.getInstance().state = 0;
        plugin = ServiceLocator.get("pitaya_new");
        plugin.session = null;
        plugin.events.clear();
        plugin.callbacks.clear();
        // The switch and the app-log switch are on, and ad_user_interact_pack gives the
        // interaction business a config with is_close 1, which the first test checks through
        // isClosed().
        SdkContext.getCache().settings = new JSONObject(
                "{\"pitaya_enable\":1,\"pitaya_applog_enable\":1,"
                        + "\"ad_user_interact_pack\":{\"is_close\":1,\"close_desire\":0.5}}");
    }

    @After
    public void tearDown() {
        // Empty settings leave the switch off for anything that runs after these tests.
        SdkContext.getCache().settings = new JSONObject();
    }

    /**
     * Registers the package with the shadow package manager; with installed false it clears
     * FLAG_INSTALLED, so the package stays known but is not installed.
     */
    private void installPlugin(boolean installed) {
        PackageInfo info = new PackageInfo();
        info.packageName = PLUGIN;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = PLUGIN;
        shadowOf(app.getPackageManager()).installPackage(info);
        if (!installed) {
            // Uninstalled with its data kept: the package manager still knows it.
            shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(PLUGIN).applicationInfo.flags
                    &= ~ApplicationInfo.FLAG_INSTALLED;
        }
    }

    // Runs what the retry handler has due after the given time.
    private void runRetriesAfter(long millis) {
        // Moving the clock forward makes delayed retry messages due, and idling the handler
        // thread's looper runs every message that is now due.
        ShadowSystemClock.advanceBy(Duration.ofMillis(millis));
        Looper looper = HandlerProvider.getHandlerThread().getLooper();
        shadowOf(looper).idle();
    }

    @Test
    public void startFailsWithoutDeviceIdAndTheRetrySucceedsOnceTheSettingsGaveOne() throws Exception {
        installPlugin(true);
        SdkContext.init(app);

        // The plug-in refuses to start without the device id the settings server hands out.
        assertFalse(PitayaUtils.isInitialized());
        assertEquals(1, PitayaUtils.getRetryCount());
        assertNotNull(PitayaUtils.getRetryTask());
        assertEquals(10, AdUserInteractBusiness.getInstance().state);
        assertEquals(0, SupportListBuilder.buildSupportList().length());

        DeviceIdProvider.update(new JSONObject("{\"settings_device_id\":\"7001\"}"), null);
        runRetriesAfter(1000);

        assertTrue(PitayaUtils.isInitialized());
        assertNull(PitayaUtils.getRetryTask());
        assertEquals("7001", plugin.getSessionId());
        assertEquals(9, AdUserInteractBusiness.getInstance().state);
        // The support list holds 5, the same data_type the data_center callback is asked for
        // below.
        assertEquals("[5]", SupportListBuilder.buildSupportList().toString());
        // The businesses took their config from the settings.
        assertTrue(((AdUserInteractBusiness.InteractConfig) AdUserInteractBusiness.getInstance().config).isClosed());
        // The plug-in asks the SDK's data center for the interaction state.
        JSONObject answer = plugin.callbacks.get("data_center").process(new JSONObject("{\"data_type\":5}"));
        assertEquals(9, answer.getInt("state"));
        // A data_type that is not a number gets a null answer, not a state.
        assertNull(plugin.callbacks.get("data_center").process(new JSONObject("{\"data_type\":\"x\"}")));

        PitayaUtils.logAppEvent("app_open", new JSONObject("{\"scene\":\"home\"}"));
        // The event reaches the plug-in on another thread, so this polls up to 100 times at 20 ms
        // each, about 2 s.
        for (int i = 0; i < 100 && plugin.events.isEmpty(); i++) {
            Thread.sleep(20);
        }
        assertEquals("app_open", plugin.events.get(0)[0]);
        assertEquals("{\"scene\":\"home\"}", plugin.events.get(0)[1]);
    }

    @Test
    public void retriesWaitLongerEachTimeAndStopAfterFive() {
        installPlugin(true);
        SdkContext.init(app);
        for (int retry = 1; retry <= 5; retry++) {
            assertEquals(retry, PitayaUtils.getRetryCount());
            // Not yet due a millisecond before its delay.
            runRetriesAfter(1000L * retry - 1);
            assertEquals(retry, PitayaUtils.getRetryCount());
            runRetriesAfter(1);
        }
        assertEquals(5, PitayaUtils.getRetryCount());
        assertNull(PitayaUtils.getRetryTask());
        assertFalse(PitayaUtils.isInitialized());
    }

    @Test
    public void theStartIsGatedBySwitchAndPlugin() throws Exception {
        // Plug-in absent: nothing happens.
        SdkContext.init(app);
        // Without the package, init schedules no retry and leaves the interaction state at 0.
        assertEquals(0, PitayaUtils.getRetryCount());
        assertEquals(0, AdUserInteractBusiness.getInstance().state);

        // Known but neither installed nor loaded: the interaction is finished.
        installPlugin(false);
        // Called directly because SdkContext.init has already run; a known but not installed
        // package only changes the interaction state, with no retry.
        PitayaUtils.initPitaya();
        assertEquals(11, AdUserInteractBusiness.getInstance().state);
        assertEquals(0, PitayaUtils.getRetryCount());

        // Switch off.
        installPlugin(true);
        // Emptying the settings turns the switch off: the interaction state stays as it was, and
        // logAppEvent drops its event before the plug-in sees it.
        SdkContext.getCache().settings = new JSONObject();
        PitayaUtils.initPitaya();
        assertEquals(11, AdUserInteractBusiness.getInstance().state);
        PitayaUtils.logAppEvent("dropped", null);
        assertTrue(plugin.events.isEmpty());
    }

    @Test
    public void providerValuesAreStoredAndLookedUpByProviderName() {
        SdkContext.init(app);
        ProviderRegistry registry = ProviderRegistry.getInstance();
        registry.store("primary_kv", "k", "v1", null);
        registry.store("secondary_kv", "k", "v2", "app1");
        registry.store("ad_user_interact", "k", "v3", null);
        registry.store("other_file", "k", "v4", "app1");

        assertEquals("v1", registry.lookup("primary_kv", "k", null));
        assertEquals("v2", registry.lookup("secondary_kv", "k", "app1"));
        assertEquals("v3", registry.lookup("ad_user_interact", "k", null));
        assertEquals("v4", registry.lookup("other_file", "k", "app1"));
        // Absent keys read as "-1", from a provider and from a plain file alike.
        assertEquals("-1", registry.lookup("primary_kv", "none", null));
        assertEquals("-1", registry.lookup("other_file", "none", null));
    }

    @Test
    public void thePlugInsEventsGoToTheHostOrToTheStats() throws Exception {
        List<SparseArray<Object>> host = Collections.synchronizedList(new ArrayList<SparseArray<Object>>());
        List<String> posted = Collections.synchronizedList(new ArrayList<String>());
        EventListener listener = (name, json) -> posted.add(name);
        SdkContext.init(app);
        // The host callback collects every event handed to the host. event_enable in the app
        // config, read by the refresh, lets events be sent.
        Initializer.init(new InitParams(event -> {
            host.add(event);
            return null;
        }));
        SdkContext.getCache().settings = new JSONObject("{\"app_config\":{\"app_id\":\"5001\",\"event_enable\":1}}");
        AppConfigHolder.getInstance().refresh();
        Bridge adLog = ServiceLocator.get("ad_log");
        adLog.setCallback(listener);
        try {
            AppLogAdapter session = new AppLogAdapter();
            // The adapter reports the ad_log bridge's identity as its name.
            assertEquals(adLog.getIdentity(), session.getName());
            // Feature-engineering events are built as app-log events and handed to the host.
            session.trackEvent("pitaya_feature_engineering", new JSONObject("{\"event_extra\":\"e1\"}"));
            // Any other event is a stats event.
            session.trackEvent("pitaya_metric", new JSONObject("{\"v\":2}"));
            JSONObject sent = null;
            // Polls up to 250 times at 20 ms each, about 5 s, until the host holds the
            // feature-engineering payload and the listener has seen the stats event. The host list
            // is read under its lock because it is filled from another thread.
            for (int i = 0; i < 250 && (sent == null || !posted.contains("pitaya_metric")); i++) {
                synchronized (host) {
                    for (SparseArray<Object> event : host) {
                        Object payload = event.get(20001);
                        if (payload instanceof JSONObject
                                && "pitaya_feature_engineering".equals(((JSONObject) payload).optString("type"))) {
                            sent = (JSONObject) payload;
                        }
                    }
                }
                Thread.sleep(20);
            }
            assertEquals("e1", sent.getString("event_extra"));
            assertTrue(posted.contains("pitaya_metric"));
        } finally {
            // Undoes the host callback and re-reads the app config, so later tests start without
            // this test's host.
            adLog.setListener(listener);
            Initializer.init(new InitParams(null));
            AppConfigHolder.getInstance().refresh();
        }
    }
}
