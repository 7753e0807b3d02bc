/*
 * Tests the paths by which SDK parts hand events to the host's Function, a callback that takes a
 * SparseArray and returns a value. Every test passes the same recording lambda, so received holds
 * each call in order and the assertions index it by position. Each event carries an integer code
 * under one fixed key, which the code helper reads, and its payload under other integer keys. In
 * the first test, Initializer.init runs before DebugSwitch, EventBridge and the event monitor are
 * used, and their events then reach the same host.
 */
package com.lorradex.debug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.util.SparseArray;

import com.lorradex.callback2.SdkContext;
import com.lorradex.config.AppConfigHolder;
import com.lorradex.dispatch.EventDispatcher;
import com.lorradex.event.EventMonitor;
import com.lorradex.event.RenderEvent;
import com.lorradex.init.InitParams;
import com.lorradex.live.LogEventBridge;
import com.lorradex.playback.PlaybackEvents;
import com.lorradex.report.EventReporter;
import com.lorradex.report.ResultReporter;
import com.lorradex.us.MonitorBase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The host channel: what reaches the host's Function from the debug, dispatch, report, playback and live parts. */
@RunWith(RobolectricTestRunner.class)
public class HostChannelTest {
    /**
     * JUnit 4 builds a new test instance for each test method, so this list starts empty every
     * time, and each test can index it from 0.
     */
    private final List<SparseArray<Object>> received = new ArrayList<>();
    /**
     * The host records every SparseArray it is given and replies null.
     */
    private final Function<SparseArray<Object>, Object> host = in -> {
        received.add(in);
        return null;
    };

    @Before
    public void start() {
        SdkContext.init(RuntimeEnvironment.getApplication());
    }

    /**
     * Unboxing throws a NullPointerException if an event has no code, so a missing code shows up
     * as a test error.
     */
    private static int code(SparseArray<Object> event) {
        return (Integer) event.get(-99999987);
    }

    @Test
    public void initHandsTheHandlerToTheDebugSwitchAndTheEventBridge() throws Exception {
        // The settings are set on the cache and the holder is refreshed before init, so the first
        // event carries app_id 5001 from app_config.
        SdkContext.getCache().settings = new JSONObject("{\"app_config\":{\"app_id\":\"5001\",\"event_enable\":1}}");
        AppConfigHolder.getInstance().refresh();
        // Init sends the first event, "ats_chain", with the app config JSON under key 2.
        Initializer.init(new InitParams(host));
        assertEquals("ats_chain", received.get(0).get(0));
        assertEquals("5001", ((JSONObject) received.get(0).get(2)).getString("app_id"));

        // Each later call adds exactly one event, so positions 1 to 4 below follow the call order.
        DebugSwitch.sendSwitch(true);
        // The switch event has code 10000 and carries the on/off value under 20000.
        assertEquals(10000, code(received.get(1)));
        assertEquals(true, received.get(1).get(20000));

        // Ad events go under "event"/"params"; others are copied flat under "type".
        EventBridge.sendEvent("show", new JSONObject("{\"log_extra\":\"{}\",\"value\":7,\"category\":\"umeng\",\"tag\":\"feed_ad\"}"));
        // Both sendEvent calls use code 10001 and put their JSON under 20001.
        JSONObject sent = (JSONObject) received.get(2).get(20001);
        assertEquals(10001, code(received.get(2)));
        assertEquals("show", sent.getString("event"));
        assertEquals(7, sent.getJSONObject("params").getInt("value"));
        EventBridge.sendEvent("perf", new JSONObject("{\"os_api\":35,\"other\":1}"));
        JSONObject flat = (JSONObject) received.get(3).get(20001);
        assertEquals("perf", flat.getString("type"));
        // The flat form keeps only some keys: "other" is dropped.
        assertTrue(!flat.has("other"));

        // The monitor the handler turned on reaches the host as command 1.
        EventMonitor.getInstance().onEvent(System.currentTimeMillis(), new JSONObject("{\"event\":\"click\"}"));
        // The monitor's event uses code 10005, with the command under 20004 and the event JSON
        // under 20005.
        assertEquals(10005, code(received.get(4)));
        assertEquals(1, received.get(4).get(20004));
        assertEquals("click", ((JSONObject) received.get(4).get(20005)).getString("event"));

        // A QA override (10003) is stored through the cache's input channel: the settings file the
        // start attached, or a channel put in its place.
        SparseArray<Object> qa = new SparseArray<>();
        // Code 10003 marks a QA override; its map goes under 20003, and the key ads_url is stored
        // as ads_url_qa_modify_setting.
        qa.put(-99999987, 10003);
        qa.put(20003, Collections.singletonMap("ads_url", "x"));
        assertNull(EventBridge.getInstance().apply(qa));
        // With no input channel replaced, the value lands in the "lorradex_settings" preferences
        // file.
        assertEquals("x", RuntimeEnvironment.getApplication().getSharedPreferences("lorradex_settings", 0)
                .getString("ads_url_qa_modify_setting", null));
        Map<String, String> stored = new HashMap<>();
        // Replacing inputChannel with a map's put sends the next store into that map instead.
        SdkContext.getCache().inputChannel = stored::put;
        assertNull(EventBridge.getInstance().apply(qa));
        assertEquals("x", stored.get("ads_url_qa_modify_setting"));
    }

    @Test
    public void dispatchSendsUnhandledEventsToTheHandlerWrapped() {
        EventDispatcher dispatcher = new EventDispatcher(host);
        List<Boolean> intercepted = new ArrayList<>();
        dispatcher.setInterceptor(intercepted::add);
        SparseArray<Object> params = new SparseArray<>();
        params.put(-999903, true);
        // Of the two dispatches only 8002 reaches the host, and the interceptor records a single
        // true, the flag stored in params.
        dispatcher.dispatch(8001, params);
        dispatcher.dispatch(8002, params);
        assertEquals(Collections.singletonList(true), intercepted);
        assertEquals(1, received.size());
        assertEquals(8002, code(received.get(0)));
        // The forwarded event wraps the caller's params object itself under its own key.
        assertSame(params, received.get(0).get(-99999979));
    }

    @Test
    public void reportersCallTheHostWithTheirCodes() {
        RenderEvent event = new RenderEvent();
        EventReporter reporter = new EventReporter(host);
        // Launch uses code 161101 with the event under key 0; progress uses 161102 with its second
        // argument, 4, under key 1; timing puts its second argument, 20L, under key 1.
        reporter.reportLaunch(event);
        reporter.reportProgress(3, 4);
        reporter.reportTiming(10L, 20L);
        // ResultReporter uses code 163101 and puts the result code under key 0.
        new ResultReporter(host).reportCode(-2);
        assertEquals(161101, code(received.get(0)));
        assertSame(event, received.get(0).get(0));
        assertEquals(161102, code(received.get(1)));
        assertEquals(4, received.get(1).get(1));
        assertEquals(20L, received.get(2).get(1));
        assertEquals(163101, code(received.get(3)));
        assertEquals(-2, received.get(3).get(0));
    }

    @Test
    public void playbackAndLiveEventsReachTheHost() {
        // create wraps the host in a MonitorBase; with a null host it returns null instead.
        MonitorBase monitor = PlaybackEvents.create(host);
        monitor.onSeek(1500L);
        monitor.onPause();
        // Seek uses 8166 with the position under 8074, pause uses 8168, and the buffer update uses
        // 8172 with its last argument, 360, under 8075.
        monitor.onBufferUpdate(900L, 640, 360);
        assertEquals(8166, code(received.get(0)));
        assertEquals(1500L, received.get(0).get(8074));
        assertEquals(8168, code(received.get(1)));
        assertEquals(8172, code(received.get(2)));
        assertEquals(360, received.get(2).get(8075));
        assertNull(PlaybackEvents.create(null));

        // LogEventBridge uses code 1, with the event name under 1 and the JSON string under 2; the
        // flag and the map are not checked.
        new LogEventBridge(host).logEvent(true, "live_show", "{\"room\":1}", Collections.singletonMap("k", "v"));
        SparseArray<Object> live = received.get(3);
        assertEquals(1, code(live));
        assertEquals("live_show", live.get(1));
        assertEquals("{\"room\":1}", live.get(2));
    }
}
