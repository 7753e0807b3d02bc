/*
 * Tests AdShowQueue, which holds show requests from a Host until a threshold check allows them, on
 * a Robolectric main looper whose clock is advanced by hand. setUp starts an AdServer and stores
 * its strategy URL in settings. It also builds an Activity with a FrameLayout as content and
 * clears the static ShowThrottle result cache so results do not carry across tests. The server's
 * thresholds map is keyed by ad_slot_type; a slot with an entry gets a poll time and an EmptyView
 * added to the container, and a slot without one is shown at once. Timing is checked by idling the
 * main looper a set number of milliseconds and reading which onShowDone calls have arrived.
 */
package com.lorradex.adshow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.lorradex.ad.AdInfo;
import com.lorradex.callback2.SdkContext;
import com.lorradex.mr.EmptyView;
import com.lorradex.servers.AdServer;
import com.lorradex.service.ServiceLocator;
import com.lorradex.service.SettingsService;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdShowQueueTest {
    /**
     * A new server is created for each test instance. It is started in setUp and stopped in
     * tearDown, so request lists never carry over between tests.
     */
    private final AdServer server = new AdServer();
    private Activity activity;
    private FrameLayout container;

    @Before
    public void setUp() throws Exception {
        SdkContext.init(RuntimeEnvironment.getApplication());
        String base = server.start();
        ((SettingsService) ServiceLocator.get("csj_settings"))
                .storeSettings(new JSONObject().put(SettingsService.KEY_STRATEGY_URL, base + "/strategy"));
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        container = new FrameLayout(activity);
        activity.setContentView(container);
        // ShowThrottle.resultCache is static. Without clearing it, a result cached by an earlier
        // test for the same ad could make a later queue skip its strategy request.
        ShowThrottle.resultCache.clear();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * This builds an ad whose extras carry c_s_a_ad_show_threshold as {"v":1}. The first test
     * expects exactly that JSON to be sent as a strategy request header under the same name.
     */
    private static AdInfo ad(String id, int slotType) throws Exception {
        return new AdInfo(new JSONObject().put("req_id", "r").put("ad_id", id).put("ad_slot_type", slotType)
                .put("load_timeout", 2000)
                .put("extras", new JSONObject().put("c_s_a_ad_show_threshold", new JSONObject().put("v", 1))));
    }

    /**
     * The host hands the queue the shared activity and container. It records each onShowDone call
     * as "skipThreshold/force", so the order of releases can be read as one string.
     */
    private final class Host implements AdShowQueue.Host {
        final AdInfo adInfo;
        final List<String> done = new CopyOnWriteArrayList<>();
        boolean destroyed;
        boolean foreground = true;

        Host(AdInfo adInfo) {
            this.adInfo = adInfo;
        }

        public Context getContext() { return activity; }
        public ViewGroup getContainer() { return container; }
        public AdInfo getAdInfo() { return adInfo; }
        public String getPlacement() { return "reward"; }
        public boolean isForeground() { return foreground; }
        public boolean isDestroyed() { return destroyed; }

        public void onShowDone(boolean skipThreshold, boolean force) {
            done.add(skipThreshold + "/" + force);
        }
    }

    /**
     * This advances the paused main looper's clock by ms and runs every task posted for that span,
     * so delays of a given length can be checked exactly.
     */
    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    // The queue asks the strategy service for the ad's threshold once, then lets each queued
    // show through only after the empty view's check held for the poll time.
    @Test
    public void showQueueWaitsForTheThresholdCheck() throws Exception {
        // Slot type 7 gets a 500 ms poll time and no double check.
        server.thresholds.put(7, new JSONObject().put("poll_time", 500).put("need_double_check", 0).put("s_ab_conf_info", 3));
        Host host = new Host(ad("a1", 7));
        AdShowQueue queue = new AdShowQueue(host);

        // Two shows are queued but only one strategy request is made. The threshold is fetched
        // once per queue and reused for the second show.
        queue.enqueue(false, false);
        queue.enqueue(true, true);
        assertEquals(1, server.requests.size());
        JSONObject request = server.requests.get(0);
        assertEquals("c_s_a_ad_show_threshold", request.getString("name"));
        assertEquals(7, request.getJSONObject("params").getInt("ad_slot_type"));
        assertEquals("{\"v\":1}", server.strategyHeaders.get(0).get("c_s_a_ad_show_threshold"));
        assertEquals(500, queue.throttle.getPollTime());
        assertTrue(queue.emptyView.getParent() == container);

        // At 100 ms nothing is released. At 600 ms the first show is done, and after a further 600
        // ms (1200 ms in all) the second show follows. Each queued show waits out its own poll.
        idleFor(100);
        assertTrue(host.done.isEmpty());
        idleFor(500);
        assertEquals("[false/false]", host.done.toString());
        idleFor(600);
        assertEquals("[false/false, true/true]", host.done.toString());
        // The result cached for the ad holds state 500 and render flag 1, and still no second
        // strategy request has been made.
        ShowResult result = ShowThrottle.getCachedResult(host.adInfo);
        assertEquals(500, result.getState());
        assertEquals(1, result.getRenderFlag());
        assertEquals(1, server.requests.size());
    }

    // With a double check, the first poll only defers; an ad without a threshold shows at once; a
    // destroyed host drops its queue.
    @Test
    public void doubleCheckNoThresholdAndDestroyedHost() throws Exception {
        // With need_double_check set, the check takes a second round. The show is still held at 10
        // ms and released by 310 ms.
        server.thresholds.put(7, new JSONObject().put("poll_time", 300).put("need_double_check", 1));
        Host host = new Host(ad("a2", 7));
        AdShowQueue queue = new AdShowQueue(host);
        queue.enqueue(false, false);
        idleFor(10);
        assertTrue(host.done.isEmpty());
        idleFor(300);
        assertEquals("[false/false]", host.done.toString());

        // No threshold is registered for slot type 8. The show completes synchronously inside
        // enqueue, with a disabled throttle and no EmptyView, even though this host is not in the
        // foreground.
        Host background = new Host(ad("a3", 8));
        background.foreground = false;
        AdShowQueue direct = new AdShowQueue(background);
        direct.enqueue(false, true);
        assertEquals("[false/true]", background.done.toString());
        assertFalse(direct.throttle.isEnabled());
        assertNull(direct.emptyView);

        // A host that reports itself destroyed never receives onShowDone, even after 1000 ms, and
        // its pending queue is emptied.
        Host gone = new Host(ad("a4", 7));
        gone.destroyed = true;
        AdShowQueue dropped = new AdShowQueue(gone);
        dropped.enqueue(false, false);
        idleFor(1000);
        assertTrue(gone.done.isEmpty());
        assertTrue(dropped.pendingQueue.isEmpty());
    }

    @Test
    public void refreshRemovesTheOldCheckViewBeforeTheNextShow() throws Exception {
        server.thresholds.put(7, new JSONObject().put("poll_time", 500).put("need_double_check", 0));
        Host host = new Host(ad("a5", 7));
        AdShowQueue queue = new AdShowQueue(host);
        queue.enqueue(false, false);
        EmptyView first = queue.emptyView;
        // refresh must detach the previous EmptyView. Otherwise the container would hold two check
        // views once the next enqueue adds a new one.
        queue.refresh();
        queue.enqueue(true, true);
        // Only the new check view is left in the container.
        assertNull(first.getParent());
        assertEquals(1, container.getChildCount());
        assertTrue(container.getChildAt(0) == queue.emptyView);
    }
}
