/*
 * Preloader.preload is run against a local AdServer whose "/ads" URL is stored in the csj_settings
 * service, and each callback is recorded as a string by Recorder. Each test initialises
 * SdkContext, starts the server and stores the URL before any preload, and stops the server in a
 * finally block. The first test expects a kept batch to answer a repeated preload with no new
 * request. It expects the refresh flag to force a second request, and a slot on the server's
 * no-fill list to fail with 20001. The second seeds an ad whose expiry lies far in the past and
 * expects it to be replaced by a freshly fetched one.
 */
package com.lorradex.ads2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.lorradex.ad.AdInfo;
import com.lorradex.callback2.SdkContext;
import com.lorradex.servers.AdServer;
import com.lorradex.service.ServiceLocator;
import com.lorradex.service.SettingsService;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PreloadTaskTest {

    /**
     * Callbacks are appended to a CopyOnWriteArrayList, so the test can read heard while callbacks
     * add to it without a ConcurrentModificationException.
     */
    private static final class Recorder implements Preloader.Callback {
        final List<String> heard = new CopyOnWriteArrayList<>();

        @Override
        public void onPreloaded(List<AdInfo> ads, boolean cached) {
            // Each success is recorded as count:cached:first ad's isCached, for example
            // "2:false:true" for two ads fetched from the server. An empty ad list would throw
            // IndexOutOfBoundsException here, so a success is taken to carry at least one ad.
            heard.add(ads.size() + ":" + cached + ":" + ads.get(0).isCached());
        }

        @Override
        public void onFailed(int code, String message) {
            heard.add("failed:" + code);
        }
    }

    // A preload run as a PreloadTask on the pool has finished when preload returns; the kept
    // ads answer the next preload without a request, a refresh asks again, and a slot with no
    // fill fails with the server's code.
    @Test
    public void preloadTaskOnWorker() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        SdkContext.init(app);
        AdServer server = new AdServer();
        String base = server.start();
        try {
            ((SettingsService) ServiceLocator.get("csj_settings"))
                    .storeSettings(new JSONObject().put(SettingsService.KEY_AD_URL, base + "/ads"));
            // The assertion on preloader.ads below shows that the server names ads as the slot id
            // plus a running index, giving "splash-1-1" for the first ad.
            Preloader preloader = new Preloader("splash-1", 3, 2);
            Recorder recorder = new Recorder();

            // The first preload has nothing kept, so it makes one request and reports two ads with
            // cached=false.
            Preloader.preload(preloader, app, recorder, true, false);
            assertEquals("[2:false:true]", recorder.heard.toString());
            // The repeated preload is served from preloader.ads. The request count stays at 1 and
            // the callback reports cached=true.
            Preloader.preload(preloader, app, recorder, true, false);
            assertEquals(1, server.requests.size());
            // The last argument set to true forces a new request even though ads are kept, which
            // raises the count to 2.
            Preloader.preload(preloader, app, recorder, true, true);
            assertEquals(2, server.requests.size());
            assertEquals("[2:false:true, 2:true:true, 2:false:true]", recorder.heard.toString());
            assertEquals("splash-1-1", preloader.ads.get(0).getAdId());

            // A slot on the noFill list gets the server's no-fill answer, which the preloader
            // reports through onFailed with code 20001.
            server.noFill.add("splash-2");
            Recorder failed = new Recorder();
            Preloader.preload(new Preloader("splash-2", 3, 1), app, failed, true, false);
            assertEquals("[failed:20001]", failed.heard.toString());
        } finally {
            server.stop();
        }
    }

    // Expired kept ads are dropped, so the preload asks the server again.
    @Test
    public void expiredKeptAdsAreFetchedAgain() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        SdkContext.init(app);
        AdServer server = new AdServer();
        String base = server.start();
        try {
            ((SettingsService) ServiceLocator.get("csj_settings"))
                    .storeSettings(new JSONObject().put(SettingsService.KEY_AD_URL, base + "/ads"));
            Preloader preloader = new Preloader("splash-3", 3, 1);
            // An expire_time of 1 lies long before the current clock, so this kept ad counts as
            // expired.
            preloader.ads.add(new AdInfo(new JSONObject().put("ad_id", "old").put("expire_time", 1L)));
            Recorder recorder = new Recorder();
            // The expired ad is dropped and one request is made, leaving only the fresh ad
            // "splash-3-1" in the list.
            Preloader.preload(preloader, app, recorder, false, false);
            assertEquals("[1:false:true]", recorder.heard.toString());
            assertEquals(1, server.requests.size());
            assertTrue(preloader.ads.size() == 1 && "splash-3-1".equals(preloader.ads.get(0).getAdId()));
        } finally {
            server.stop();
        }
    }
}
