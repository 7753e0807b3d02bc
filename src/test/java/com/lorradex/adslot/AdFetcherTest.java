/*
 * Tests AdFetcher loading through AdSink.CallbackSink against a local AdServer whose "/ads" URL is
 * stored in settings. The fetcher helper builds an AdSlotConfig with ad type 5, a count of 2 and
 * the given timeout, and wires three recorders. The provider events list collects AdEvent objects,
 * the results list collects "code:timedOut" strings, and Outcome collects caller callbacks as
 * strings. Loads finish on other threads and deliver through the main looper, so waitFor polls the
 * condition while idling that looper. The tests cover a successful load with its show and click, a
 * no-fill failure and fallback along a chain of fetchers, and timeouts both delayed and immediate.
 */
package com.lorradex.adslot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;

import com.lorradex.callback2.SdkContext;
import com.lorradex.core.AdResult;
import com.lorradex.core.AdSink;
import com.lorradex.core.ListenerWrapper;
import com.lorradex.core.PlaybackCallback;
import com.lorradex.servers.AdServer;
import com.lorradex.service.ServiceLocator;
import com.lorradex.service.SettingsService;
import com.lorradex.vendor.AdEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdFetcherTest {
    private final AdServer server = new AdServer();
    private Context app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        SdkContext.init(app);
        String base = server.start();
        ((SettingsService) ServiceLocator.get("csj_settings"))
                .storeSettings(new JSONObject().put(SettingsService.KEY_AD_URL, base + "/ads"));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Outcome serves as both the load callback and the view listener, so one list shows the full
     * order: success, then show, then click. result and presenter are volatile because they are
     * written by callback threads and read by the test thread.
     */
    private static final class Outcome implements PlaybackCallback, ListenerWrapper {
        final List<String> heard = new CopyOnWriteArrayList<>();
        volatile AdResult result;
        volatile HandleBridge presenter;

        @Override
        public void onSuccess(HandleBridge presenter, AdResult result) {
            this.presenter = presenter;
            this.result = result;
            heard.add("success");
        }

        @Override
        public void onFailure(int code) {
            heard.add("failure:" + code);
        }

        @Override
        public void onAdShow(View view) {
            heard.add("show");
        }

        @Override
        public void onAdClicked(View view) {
            heard.add("click");
        }
    }

    /**
     * The same Outcome is passed as the fetcher's callback and as the sink's callback. The results
     * lambda keeps only the code and the timed-out flag, for example "0:false" for a successful
     * load.
     */
    private AdFetcher fetcher(String rit, int timeout, List<AdEvent> events, Outcome outcome, List<String> results) {
        AdSlotConfig.Builder builder = new AdSlotConfig.Builder();
        builder.setRit(rit).setAdType(5).setTimeout(timeout);
        builder.setProvider(events::add).setCount(2);
        AdSlotConfig config = builder.build();
        return new AdFetcher(app, new HandleBridge(app, config), outcome, config,
                (code, message, timedOut) -> results.add(code + ":" + timedOut));
    }

    /**
     * The loop gives up after 5 s without failing, so a condition that never holds shows up in the
     * assertions that follow. The final idle runs anything posted just as the condition turned
     * true.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    // A slot built through the Builder loads its ads from the ad server; the caller gets the
    // presenter with the rendered view, the provider hears code 0, and the view reports its show
    // and click.
    @Test
    public void loadSucceeds() throws Exception {
        List<AdEvent> events = new CopyOnWriteArrayList<>();
        List<String> results = new CopyOnWriteArrayList<>();
        final Outcome outcome = new Outcome();
        AdFetcher fetcher = fetcher("slot-1", 3000, events, outcome, results);
        // start returns true when loading begins. The outcome is only checked after waitFor sees
        // the first callback.
        assertTrue(new AdSink.CallbackSink(outcome, Collections.singletonList(fetcher)).start());
        waitFor(() -> !outcome.heard.isEmpty());

        assertEquals("[success]", outcome.heard.toString());
        assertEquals(2, outcome.result.ads.size());
        assertEquals("slot-1-1", outcome.result.getAd().getAdId());
        assertSame(fetcher.presenter, outcome.presenter);
        // A success reaches the provider as an AdEvent with code 0 and reaches the results lambda
        // as "0:false", meaning not timed out.
        assertEquals(0, events.get(0).getCode());
        assertEquals("[0:false]", results.toString());
        // The request body carries the slot's ad type 5 as ad_slot_type and the builder's count 2
        // as ad_count.
        JSONObject request = server.requests.get(0);
        assertEquals(5, request.getInt("ad_slot_type"));
        assertEquals(2, request.getInt("ad_count"));

        // Making the fetcher active and idling the main looper renders the presenter's view and
        // triggers the "show" callback. The programmatic click that follows adds "click".
        fetcher.setActive(true);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(fetcher.presenter.view);
        fetcher.presenter.view.performClick();
        assertEquals("[success, show, click]", outcome.heard.toString());
    }

    // A failed load reports the server's code; in a chain it falls back to the next slot.
    @Test
    public void failureAndFallback() throws Exception {
        server.noFill.add("empty");
        List<AdEvent> events = new CopyOnWriteArrayList<>();
        List<String> results = new CopyOnWriteArrayList<>();
        final Outcome alone = new Outcome();
        // Timeout is 1000 ms here, and the server answers the "empty" slot with no fill.
        new AdSink.CallbackSink(alone, Collections.singletonList(fetcher("empty", 1000, events, alone, results))).start();
        waitFor(() -> !alone.heard.isEmpty());
        assertEquals("no fill", events.get(0).getMessage());
        // The render error is the one failure: no timeout follows it.
        Thread.sleep(1200);
        assertEquals("[failure:20001]", alone.heard.toString());
        assertEquals(1, events.size());

        final Outcome chained = new Outcome();
        List<AdEvent> secondEvents = new CopyOnWriteArrayList<>();
        // The first fetcher in the chain fails on no fill, and the sink moves on to the second.
        // The caller hears a single success carrying slot-2's ads, with no failure for the first
        // slot.
        AdSink.CallbackSink sink = new AdSink.CallbackSink(chained, Arrays.asList(
                fetcher("empty", 3000, new ArrayList<AdEvent>(), chained, results),
                fetcher("slot-2", 3000, secondEvents, chained, results)));
        sink.start();
        waitFor(() -> !chained.heard.isEmpty());
        assertEquals("[success]", chained.heard.toString());
        assertEquals("slot-2-1", chained.result.getAd().getAdId());
        assertEquals(0, secondEvents.get(0).getCode());
    }

    // A load the server answers too late fails with 137 once; the late answer is not rendered.
    // A negative timeout fails at once.
    @Test
    public void timeout() throws Exception {
        // The server holds its answer for 800 ms, well past the fetcher's 100 ms timeout.
        server.delayMs = 800;
        List<AdEvent> events = new CopyOnWriteArrayList<>();
        final List<String> results = new CopyOnWriteArrayList<>();
        final Outcome outcome = new Outcome();
        new AdSink.CallbackSink(outcome, Collections.singletonList(fetcher("slot-3", 100, events, outcome, results))).start();
        waitFor(() -> !results.isEmpty());
        assertEquals("[failure:137]", outcome.heard.toString());
        assertEquals(137, events.get(0).getCode());
        // The timeout reaches the results lambda with code 0 and timedOut true ("0:true"), while
        // the caller and the provider both get 137.
        assertEquals("[0:true]", results.toString());

        final Outcome immediate = new Outcome();
        // A negative timeout fails synchronously inside start, before any request. The server's
        // request count stays at the single request from slot-3.
        new AdSink.CallbackSink(immediate, Collections.singletonList(fetcher("slot-4", -1, events, immediate, results))).start();
        assertEquals("[failure:137]", immediate.heard.toString());
        assertEquals(1, server.requests.size());
    }
}
