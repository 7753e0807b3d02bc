/*
 * Tests cache2 loading: LoaderHolder picks a preloader, loader and strategy for each ad type from
 * the cached settings; a preloading type serves its second load from the batch fetched ahead; an
 * expired ad is kept from showing; and a failed load reports the server's code. It also checks
 * that CallbackDispatcher forwards callbacks on a thread other than the caller's, and that
 * LoadTimeEvaluator grades a type from FeatureStore features against thresholds in the settings.
 * Settings live in the mutable SdkContext cache, which tests replace or edit in place; the ad URL
 * is stored through the settings service so loaders reach a local AdServer; and waitFor pumps the
 * main looper while waiting for callbacks.
 */
package com.lorradex.cache2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lorradex.ad.AdInfo;
import com.lorradex.adtype5.AdType5Loader;
import com.lorradex.adtype78.AdType7Loader;
import com.lorradex.callback2.SdkContext;
import com.lorradex.featurebucket.FeatureStore;
import com.lorradex.preload.PreLoader;
import com.lorradex.servers.AdServer;
import com.lorradex.service.ServiceLocator;
import com.lorradex.service.SettingsService;
import com.lorradex.strategy.LoadStrategy;
import com.lorradex.strategy.QueueDownloadStrategy;
import com.lorradex.strategy.QueuePriorityStrategy;
import com.lorradex.strategy.QueueStrategy;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoaderHolderTest {

    /**
     * Idles the main looper on each round so posted callbacks can run; after 5 s it returns
     * without failing and leaves the following asserts to catch a timeout.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    // Each ad type gets its loaders and the strategy its config names; a preloading type
    // answers its second load from the batch it fetched ahead.
    @Test
    public void loaderHolderPerAdType() throws Exception {
        SdkContext.init(RuntimeEnvironment.getApplication());
        AdServer server = new AdServer();
        // start returns the server's base URL, and loaders then request ads from base + "/ads".
        String base = server.start();
        try {
            ((SettingsService) ServiceLocator.get("csj_settings"))
                    .storeSettings(new JSONObject().put(SettingsService.KEY_AD_URL, base + "/ads"));
            // Type 5 gets rotation 1 with mode 0 and type 7 rotation 0 with mode 1; type 6 is
            // absent, and the later banner holder relies on that.
            SdkContext.getCache().settings = new JSONObject("{\"rotation_enable\":1,\"ad_type_config\":"
                    + "{\"5\":{\"rotation\":1,\"mode\":0},\"7\":{\"rotation\":0,\"mode\":1}}}");

            LoaderHolder feed = new LoaderHolder(5);
            assertTrue(feed.preloader instanceof PreLoader);
            assertTrue(feed.loader instanceof AdType5Loader);
            LoadStrategy strategy = feed.getLoader();
            assertTrue(strategy instanceof QueuePriorityStrategy);
            // Unchanged config gives back the same strategy instance.
            assertSame(strategy, feed.getLoader());
            // The config is edited in place, and the next getLoader sees mode 1, so the config is
            // read again on each call.
            SdkContext.getCache().settings.getJSONObject("ad_type_config").getJSONObject("5").put("mode", 1);
            assertTrue(feed.getLoader() instanceof QueueDownloadStrategy);

            LoaderHolder reward = new LoaderHolder(7);
            assertNull(reward.preloader);
            assertTrue(reward.pickLoader(true) instanceof AdType7Loader);
            // With rotation 0 and mode 1, type 7 gets the plain QueueStrategy.
            assertTrue(reward.getLoader() instanceof QueueStrategy);
            LoaderHolder banner = new LoaderHolder(6);
            // getClass equality demands the base LoadStrategy itself, not a subclass, for a type
            // without config.
            assertEquals(LoadStrategy.class, banner.getLoader().getClass());

            // A CopyOnWriteArrayList because results may be added on another thread while waitFor
            // reads them.
            final List<LoadResult> loaded = new CopyOnWriteArrayList<>();
            LoadListener listener = new LoadListener() {
                @Override
                public void onLoaded(LoadResult result) {
                    loaded.add(result);
                }

                @Override
                public void onFailed(int code) {
                }
            };
            feed.pickLoader(true).load("feed-1", 2, 0, listener);
            final PreLoader preLoader = (PreLoader) feed.preloader;
            // Waits until the first result has arrived and the PreLoader also holds two ads ahead
            // for the "feed-1" slot.
            waitFor(() -> loaded.size() == 1 && preLoader.cache.containsKey("feed-1")
                    && preLoader.cache.get("feed-1").size() == 2);
            feed.pickLoader(true).load("feed-1", 2, 0, listener);
            waitFor(() -> loaded.size() == 2);
            assertFalse(loaded.get(0).cached);
            // The first answer came from the network and the second from the preloaded batch.
            assertTrue(loaded.get(1).cached);
            assertEquals(2, loaded.get(1).ads.size());
            // The first request sent to the server carried ad_slot_type 5, the holder's ad type.
            assertEquals(5, server.requests.get(0).getInt("ad_slot_type"));
            // The cached ads are different objects from those in the first result.
            assertNotSame(loaded.get(0).ads.get(0), loaded.get(1).ads.get(0));
        } finally {
            server.stop();
        }
    }

    // Only an expired ad is kept from showing; a failed load reports the server's code.
    @Test
    public void showPolicyAndFailure() throws Exception {
        SdkContext.init(RuntimeEnvironment.getApplication());
        LoaderHolder holder = new LoaderHolder(1);
        // expire_time is in seconds, as the next line's currentTimeMillis() / 1000 + 60 shows; a
        // value of 1 is long past, so the ad cannot show.
        assertFalse(holder.canShow(new AdInfo(new JSONObject().put("expire_time", 1L))));
        assertTrue(holder.canShow(new AdInfo(new JSONObject().put("expire_time", System.currentTimeMillis() / 1000 + 60))));
        // A null ad is allowed to show.
        assertTrue(holder.canShow(null));

        AdServer server = new AdServer();
        String base = server.start();
        try {
            ((SettingsService) ServiceLocator.get("csj_settings"))
                    .storeSettings(new JSONObject().put(SettingsService.KEY_AD_URL, base + "/ads"));
            // The server answers this slot with no fill, so the load fails.
            server.noFill.add("none");
            final List<Integer> codes = new CopyOnWriteArrayList<>();
            holder.pickLoader(false).load("none", 1, 0, new LoadListener() {
                @Override
                public void onLoaded(LoadResult result) {
                }

                @Override
                public void onFailed(int code) {
                    codes.add(code);
                }
            });
            waitFor(() -> !codes.isEmpty());
            // The server's code, 20001, reaches onFailed unchanged.
            assertEquals(Integer.valueOf(20001), codes.get(0));
        } finally {
            server.stop();
        }
    }

    // The dispatcher hands each callback on from a pool thread.
    @Test
    public void callbackDispatcherForwardsOffTheCallingThread() throws Exception {
        SdkContext.init(RuntimeEnvironment.getApplication());
        // The count of 2 is for one onSuccess and one onError.
        final CountDownLatch done = new CountDownLatch(2);
        final List<String> heard = new CopyOnWriteArrayList<>();
        final Thread caller = Thread.currentThread();
        CallbackDispatcher<String> dispatcher = new CallbackDispatcher<>(new Callback<String>() {
            @Override
            public void onSuccess(String data, boolean isCache, AdInfo adInfo) {
                // The last field is true when the callback runs on a thread other than the test's.
                heard.add(data + ":" + isCache + ":" + (Thread.currentThread() != caller));
                done.countDown();
            }

            @Override
            public void onComplete(String data) {
            }

            @Override
            public void onError(int errorCode, String msg) {
                heard.add(errorCode + ":" + msg);
                done.countDown();
            }
        });
        dispatcher.onSuccess("ad", true, null);
        dispatcher.onError(3, "bad");
        assertTrue(done.await(5, TimeUnit.SECONDS));
        // The cache flag arrived as true and the success callback ran off the calling thread.
        assertTrue(heard.contains("ad:true:true"));
        assertTrue(heard.contains("3:bad"));
    }

    /**
     * Two rules grouped by type over a 600 s window in 60 s buckets: the first averages load_time
     * over shows and counts them, output together as cache_fea_load_send_time; the second keeps
     * the code sequence of sends in time order and in descending price order, plus the code
     * sequence of shows.
     */
    private static final String RULES = "[{\"ruleId\":\"show_load_time\",\"config\":{\"groupBy\":\"type\","
            + "\"window\":{\"time\":600,\"bucketSize\":60},\"aggregate\":["
            + "{\"function\":\"avg\",\"field\":\"load_time\",\"as\":\"time_avg\",\"trigger\":{\"event\":\"show\"}},"
            + "{\"function\":\"count\",\"as\":\"show_cnt\",\"trigger\":{\"event\":\"show\"}}],"
            + "\"outputs\":[{\"value\":\"time_avg,show_cnt\",\"as\":\"cache_fea_load_send_time\"}]}},"
            + "{\"ruleId\":\"send_show_seq\",\"config\":{\"groupBy\":\"type\",\"window\":{\"time\":600,\"bucketSize\":60},"
            + "\"aggregate\":[{\"function\":\"sequence\",\"field\":\"code\",\"as\":\"send_seq\",\"trigger\":{\"event\":\"send\"}},"
            + "{\"function\":\"sequence\",\"field\":\"code\",\"as\":\"send_price_seq\",\"orderValue\":\"price\","
            + "\"orderAsc\":false,\"trigger\":{\"event\":\"send\"}},"
            + "{\"function\":\"sequence\",\"field\":\"code\",\"as\":\"show_seq\",\"trigger\":{\"event\":\"show\"}}]}}]";

    // The load time of a type is judged from its features against the settings' thresholds:
    // slow with the show order following the price order, fast, or not judged with too few shows.
    @Test
    public void loadTimeEvaluatedFromFeatures() throws Exception {
        SdkContext.init(RuntimeEnvironment.getApplication());
        // The threshold is 500, at least 2 shows are needed, and the sequence check threshold is
        // 400.
        SdkContext.getCache().settings = new JSONObject("{\"cache_strategy\":{\"load_time_threshold\":500,"
                + "\"min_show_count\":2,\"seq_check_threshold\":400}}");
        FeatureStore store = FeatureStore.getInstance();
        store.applyRules(new JSONArray(RULES));
        long now = System.currentTimeMillis();
        // Feed sends A at price 1, B at 3 and C at 2, so the descending price order is B, C, A.
        store.record("send", new JSONObject("{\"type\":\"feed\",\"code\":\"A\",\"price\":1}"), now - 50);
        store.record("send", new JSONObject("{\"type\":\"feed\",\"code\":\"B\",\"price\":3}"), now - 40);
        store.record("send", new JSONObject("{\"type\":\"feed\",\"code\":\"C\",\"price\":2}"), now - 30);
        // Feed shows B at 600 and C at 800, an average of 700 over 2 shows, above 500; the show
        // order B, C follows the price order.
        store.record("show", new JSONObject("{\"type\":\"feed\",\"code\":\"B\",\"load_time\":600}"), now - 20);
        store.record("show", new JSONObject("{\"type\":\"feed\",\"code\":\"C\",\"load_time\":800}"), now - 10);
        // Draw shows average (100 + 200) / 2 = 150 over 2 shows, below 500, with no sends; banner
        // has a single show.
        store.record("show", new JSONObject("{\"type\":\"draw\",\"load_time\":100}"), now - 10);
        store.record("show", new JSONObject("{\"type\":\"draw\",\"load_time\":200}"), now);
        store.record("show", new JSONObject("{\"type\":\"banner\",\"load_time\":900}"), now);

        LoadTimeEvaluator.Result feed = LoadTimeEvaluator.evaluate("feed");
        // Feed is slow (1), and its show order following the price order gives seqStatus 1.
        assertEquals(1, feed.loadStatus);
        assertEquals(1, feed.seqStatus);
        LoadTimeEvaluator.Result draw = LoadTimeEvaluator.evaluate("draw");
        // Draw is fast (2), and with no send sequence seqStatus stays 0.
        assertEquals(2, draw.loadStatus);
        assertEquals(0, draw.seqStatus);
        // Banner has 1 show, fewer than the minimum of 2, so it is not judged (0).
        assertEquals(0, LoadTimeEvaluator.evaluate("banner").loadStatus);

        // Without cache_strategy there are no thresholds, and even feed is not judged.
        SdkContext.getCache().settings = new JSONObject();
        assertEquals(0, LoadTimeEvaluator.evaluate("feed").loadStatus);
    }
}
