/*
 * Checks AdBinder.bind, which installs a click handler on a view. A plain ad's click starts an
 * ACTION_VIEW intent for its target URL. A download ad gets a single ITTInnerDownloadAdapter
 * stored in its extras; its click downloads the file from a local AdServer into the cache folder
 * and reports each state to DownloadEventTracker. Part of the work finishes off the main thread,
 * so the tests poll with waitFor.
 */
package com.lorradex.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.lorradex.callback2.SdkContext;
import com.lorradex.components.AdComponents;
import com.lorradex.downloader.ITTInnerDownloadAdapter;
import com.lorradex.extras.ExtrasRegistry;
import com.lorradex.sampling.MonitorRegistry;
import com.lorradex.servers.AdServer;
import com.lorradex.session.AdSessionCache;
import com.lorradex.tracking.DownloadEventTracker;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdBinderTest {

    /**
     * Polls the condition for up to 5 seconds, idling the main looper on each pass so posted tasks
     * run and sleeping 10 ms between passes. On timeout it returns silently, so callers assert the
     * condition again afterwards.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    // A bound ad's click opens its landing page, and the binding's session is registered
    // with the ad session cache.
    @Test
    public void bindAndClickOpensLandingPage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SdkContext.init(app);
        // Turns CPU monitoring on for this binding; the last step passes null to reset it.
        MonitorRegistry.getInstance().applyConfig(new JSONObject("{\"cpu\":{\"enable\":true}}"));
        // Interaction type 3 with a target URL and no download URL, so the click opens the landing
        // page and the extras get no download adapter.
        AdInfo ad = new AdInfo(new JSONObject("{\"req_id\":\"r1\",\"ad_id\":\"a1\",\"ad_session\":\"s-a1\","
                + "\"ad_slot_type\":5,\"interaction_type\":3,\"target_url\":\"https://example.com/lp\"}"));
        View view = new View(app);

        AdBinder.bind(view, ad, null);
        assertTrue(view.performClick());

        // The intent the click started, as recorded by the application's shadow.
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://example.com/lp", opened.getDataString());
        assertNull(ExtrasRegistry.get(ad.getExtras(), ITTInnerDownloadAdapter.class));
        // The session is registered asynchronously under the ad_session value "s-a1", so the test
        // waits for it before comparing.
        waitFor(() -> AdSessionCache.getInstance().sessionsByKey.containsKey("s-a1"));
        assertSame(ad, AdSessionCache.getInstance().sessionsByKey.get("s-a1").getAdSession());
        MonitorRegistry.getInstance().applyConfig(null);
    }

    // A download ad gets one download adapter, kept in its extras across binds; its click
    // downloads the app and every state reaches the tracker under the package. With the
    // landing-page-first config the click opens the page instead.
    @Test
    public void downloadAdClickDownloadsTheApp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SdkContext.init(app);
        AdServer server = new AdServer();
        String base = server.start();
        try {
            // Interaction type 4 with a package name and a download URL on the local server; the
            // test later expects a downloaded file of exactly 20000 bytes.
            AdInfo ad = new AdInfo(new JSONObject().put("req_id", "r2").put("ad_id", "a2")
                    .put("interaction_type", 4).put("package_name", "com.example.game")
                    .put("target_url", "https://example.com/game")
                    .put("download_url", base + "/download/game?size=20000"));
            View view = new View(app);
            AdBinder.bind(view, ad, app);
            ITTInnerDownloadAdapter adapter = ExtrasRegistry.get(ad.getExtras(), ITTInnerDownloadAdapter.class);
            assertNotNull(adapter);
            // Right after binding, before any click, the tracker holds "idle" for the package.
            assertEquals("idle", DownloadEventTracker.STATES.get("com.example.game").status);
            // Binding again must reuse the adapter already stored in the extras, not create a
            // second one.
            AdBinder.bind(view, ad, app);
            assertSame(adapter, ExtrasRegistry.get(ad.getExtras(), ITTInnerDownloadAdapter.class));

            view.performClick();
            waitFor(() -> "finished".equals(DownloadEventTracker.STATES.get("com.example.game").status));
            assertEquals("finished", DownloadEventTracker.STATES.get("com.example.game").status);
            // The download is written to ad_downloads/<package>.apk under the cache folder.
            assertEquals(20000L, new File(new File(app.getCacheDir(), "ad_downloads"), "com.example.game.apk").length());
            // The click downloaded the app instead of opening a page, so no activity was started.
            assertNull(shadowOf(app).getNextStartedActivity());

            // With landingPageFirst stored in the extras under the AdConfig class, the next bind
            // makes the click open target_url.
            AdComponents.AdConfig config = new AdComponents.AdConfig();
            config.landingPageFirst = true;
            ExtrasRegistry.put(ad.getExtras(), config, AdComponents.AdConfig.class);
            AdBinder.bind(view, ad, app);
            view.performClick();
            assertEquals("https://example.com/game", shadowOf(app).getNextStartedActivity().getDataString());
        } finally {
            // The server is stopped in finally, so it shuts down even when an assertion fails.
            server.stop();
        }
    }
}
