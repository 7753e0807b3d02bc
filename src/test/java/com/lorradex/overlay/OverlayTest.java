/*
 * Checks the overlay loaders, the easy-play controller, OverlayHost, OverlayPage and ProviderPage
 * in a Robolectric activity whose root frame holds gameRoot, with id 42, and then mask above it.
 * ad() builds each AdInfo from fixed ids plus test-specific template or task JSON, and pages are
 * identified by tag and by the text of their first child. Page callbacks are logged in calls, ad
 * events sent by the ad_log service are collected in posted, and events() searches them for the
 * extra data of each named event.
 */
package com.lorradex.overlay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorradex.ad.AdInfo;
import com.lorradex.callback2.SdkContext;
import com.lorradex.listener.PageCallback;
import com.lorradex.playback.PlaybackListener;
import com.lorradex.playback.PlayerRegistry;
import com.lorradex.remote.Bridge;
import com.lorradex.remote.EventListener;
import com.lorradex.service.ServiceLocator;
import com.lorradex.stats.StatKeys;
import com.lorradex.stats.StatRecorder;
import com.lorradex.view.overlay.ContentHost;
import com.lorradex.view.overlay.OverlayPage;
import com.lorradex.view.overlay.ProviderPage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OverlayTest {
    private Activity activity;
    private FrameLayout mask;
    private FrameLayout gameRoot;
    /**
     * Both lists are synchronized because events() waits for entries with sleeps and reads them
     * while they may still be added, locking posted as it iterates.
     */
    private final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
    private final List<String[]> posted = Collections.synchronizedList(new ArrayList<String[]>());
    private final EventListener listener = (name, json) -> posted.add(new String[]{name, json});

    /**
     * Each callback adds one token; attached records the container's id, or 0 without one, which
     * is how gameRoot's 42 shows up in the effects test.
     */
    private final PageCallback callback = new PageCallback() {
        @Override public void onShow() { calls.add("show"); }
        @Override public void onHide() { calls.add("hide"); }
        @Override public void onReady() { calls.add("ready"); }
        @Override public void onRelease() { calls.add("release"); }
        @Override public void onProgress(long current, long total) { calls.add("progress " + current + "/" + total); }
        @Override public void onAttached(ViewGroup container) { calls.add("attached " + (container != null ? container.getId() : 0)); }
        @Override public void onDone() { calls.add("done"); }
    };

    @Before
    public void setUp() {
        SdkContext.init(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        mask = new FrameLayout(activity);
        gameRoot = new FrameLayout(activity);
        gameRoot.setId(42);
        root.addView(gameRoot);
        root.addView(mask);
        activity.setContentView(root);
        ((Bridge) ServiceLocator.get("ad_log")).setCallback(listener);
    }

    @After
    public void tearDown() {
        ((Bridge) ServiceLocator.get("ad_log")).setListener(listener);
    }

    /**
     * Every ad shares req_id r1, ad_id a1, plan 11, trace t1 and slot type 7; extra is inserted as
     * raw JSON members, so it has to be one or more key:value pairs without braces.
     */
    private static AdInfo ad(String extra) throws Exception {
        return new AdInfo(new JSONObject("{\"req_id\":\"r1\",\"ad_id\":\"a1\",\"plan_id\":11,\"trace_id\":\"t1\","
                + "\"ad_slot_type\":7," + extra + "}"));
    }

    private static View tagged(Activity activity, String tag) {
        View view = new View(activity);
        view.setTag(tag);
        return view;
    }

    /**
     * Assumes the page is a ViewGroup whose first child is the TextView showing the item's title.
     */
    private static String title(View page) {
        return ((TextView) ((ViewGroup) page).getChildAt(0)).getText().toString();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    // The extra data of each ad event of this name the ad_log service sent, waiting up to 5 s for
    // the count.
    private List<JSONObject> events(String name, int count) throws Exception {
        List<JSONObject> found = new ArrayList<>();
        // Up to 250 passes 20 ms apart, about 5 s in all; each pass rebuilds the list from
        // scratch, so it returns every match so far, which can be fewer than count if the wait
        // runs out.
        for (int wait = 0; wait < 250; wait++) {
            found.clear();
            synchronized (posted) {
                for (String[] event : posted) {
                    if (event[0].equals(name)) {
                        // ad_extra_data is a JSON string nested inside params, so it is parsed a
                        // second time.
                        JSONObject params = new JSONObject(event[1]).getJSONObject("params");
                        found.add(new JSONObject(params.getString("ad_extra_data")));
                    }
                }
            }
            if (found.size() >= count) {
                break;
            }
            Thread.sleep(20);
        }
        return found;
    }

    @Test
    public void overlayLoaderShowsEachItemInItsContainerAndReports() throws Exception {
        // Item A has container_type 0 and goes into mask; B has 1 and goes into gameRoot.
        AdInfo ad = ad("\"templates\":{\"type_id\":7,\"overlay\":{\"enable\":1,"
                + "\"items\":[{\"title\":\"A\",\"container_type\":0},{\"title\":\"B\",\"container_type\":1}]}}");
        View keep = new View(activity);
        mask.addView(tagged(activity, "overlay_tag"));
        mask.addView(tagged(activity, "overlay_tag"));
        mask.addView(keep);
        // Three views carry overlay_tag, two in mask and one in gameRoot, and must all be removed;
        // keep has no tag and must stay.
        gameRoot.addView(tagged(activity, "overlay_tag"));

        OverlayLoader loader = new OverlayLoader(ad, new PlayerRegistry(), callback, activity);
        loader.show(mask, gameRoot);

        // The stale overlays went; each item is in its container.
        assertEquals(2, mask.getChildCount());
        assertSame(keep, mask.getChildAt(0));
        assertEquals("overlay_tag", mask.getChildAt(1).getTag());
        assertEquals("A", title(mask.getChildAt(1)));
        assertEquals(1, gameRoot.getChildCount());
        assertEquals("B", title(gameRoot.getChildAt(0)));
        idle();
        // Each shown item calls show once, and only after the main looper runs.
        assertEquals("[show, show]", calls.toString());

        // The render event carries type 7, the first item's title, ad_category 3, and plan_id as
        // the string "11" although the ad gives it as a number.
        JSONObject render = events("overlay_render", 1).get(0);
        assertEquals(7, render.getInt("type_id"));
        assertEquals("A", render.getString("title"));
        assertEquals(3, render.getInt("ad_category"));
        assertEquals("11", render.getString("plan_id"));
        assertEquals("A", events("overlay_detail", 1).get(0).getString("title"));
        // One overlay_item_show event per item, and one overlay_page_result per item, both with
        // success 1.
        assertEquals(2, events("overlay_item_show", 2).size());
        for (JSONObject result : events("overlay_page_result", 2)) {
            assertEquals(1, result.getInt("success"));
        }

        // dismiss removes both pages but keeps the untagged view in mask.
        loader.dismiss();
        idle();
        assertEquals(1, mask.getChildCount());
        assertEquals(0, gameRoot.getChildCount());
        // The callback was cleared before the pages were detached.
        assertEquals("[show, show]", calls.toString());
    }

    @Test
    public void effectsLoaderShowsFramesAndHandsOutTheContentHost() throws Exception {
        // The template has one item for gameRoot and a separate content_item that is shown only
        // through the ContentHost.
        AdInfo ad = ad("\"templates\":{\"effects\":{\"enable\":1,"
                + "\"items\":[{\"title\":\"E1\",\"container_type\":1}],\"content_item\":{\"title\":\"C\"}}}");
        gameRoot.addView(tagged(activity, "effects_tag"));
        EffectsLoader loader = new EffectsLoader(ad, new PlayerRegistry(), callback, activity);
        loader.show(mask, gameRoot);
        // The stale effects view is replaced, leaving only the E1 page.
        assertEquals(1, gameRoot.getChildCount());
        assertEquals("effects_tag", gameRoot.getChildAt(0).getTag());
        assertEquals("E1", title(gameRoot.getChildAt(0)));

        // addEffect hands out a host for the content item; shown with both containers, it adds C
        // after E1.
        ContentHost host = loader.addEffect();
        host.show(mask, gameRoot);
        assertEquals("C", title(gameRoot.getChildAt(1)));
        // Without a container the content host fails with 101 and says it is done.
        host.show(null, null);
        idle();
        // The recorded order is attached with gameRoot's id 42, two shows, then done from the show
        // without containers.
        assertEquals("[attached 42, show, show, done]", calls.toString());
        // Under this ad's StatKeys key, the counts at 1 and at 2 both stand at 1.
        assertEquals(Integer.valueOf(1), StatRecorder.COUNTS.get(StatKeys.forAd(ad)).get(1));
        assertEquals(Integer.valueOf(1), StatRecorder.COUNTS.get(StatKeys.forAd(ad)).get(2));
        // Of the three page results, exactly one is a failure with code 101.
        int failures = 0;
        for (JSONObject result : events("overlay_page_result", 3)) {
            failures += result.getInt("success") == 0 && result.getInt("code") == 101 ? 1 : 0;
        }
        assertEquals(1, failures);

        // release removes every effects page from gameRoot and empties the players list.
        loader.release();
        assertEquals(0, gameRoot.getChildCount());
        assertEquals(0, loader.players.size());
    }

    @Test
    public void easyPlayShowsTheRememberedItemAndFollowsPlayback() throws Exception {
        String items = "\"items\":[{\"title\":\"X\"},{\"title\":\"Y\",\"container_type\":1}]";
        // Type 9 with play_mode 1, reporting and remembering on, and D as the default item.
        AdInfo ad = ad("\"templates\":{\"type_id\":9,\"play_mode\":1,\"report_enable\":1,\"remember_enable\":1,"
                + items + ",\"default_item\":{\"title\":\"D\"}}");
        mask.addView(tagged(activity, "easy_play_tag"));
        EasyPlayController controller = new EasyPlayController(ad, new PlayerRegistry(), callback, activity);
        controller.show(mask, gameRoot);
        // Nothing changes before the posted show runs.
        assertEquals("easy_play_tag", mask.getChildAt(0).getTag());
        assertEquals(1, mask.getChildCount());
        // After the looper runs, the stale view has been replaced by the page of the first item,
        // X.
        idle();
        assertEquals(1, mask.getChildCount());
        assertEquals("X", title(mask.getChildAt(0)));
        JSONObject render = events("overlay_render", 1).get(0);
        // ad_category is 1 here, where the overlay loader reported 3, and type_id follows the
        // template's 9.
        assertEquals(1, render.getInt("ad_category"));
        assertEquals(9, render.getInt("type_id"));

        // The controller's PlaybackListener turns loaded into ready, a time update into progress
        // and stop into hide; controller.stop then gives release and empties mask.
        PlaybackListener playback = controller.getController();
        playback.onLoaded(true);
        playback.onTimeUpdate(5, 10);
        playback.onStop();
        controller.stop();
        idle();
        assertEquals("[show, ready, progress 5/10, hide, release]", calls.toString());
        assertEquals(0, mask.getChildCount());

        // Shown once, X is remembered for type 9 and given back as the item of an ad listing it.
        AdInfo next = ad("\"templates\":{\"type_id\":9,\"play_mode\":1,\"remember_enable\":1,"
                + "\"items\":[{\"title\":\"Y\"},{\"title\":\"X\",\"ugen_id\":\"u2\"}]}");
        // Built without callback or activity, the controller only loads; of Y and X, the
        // remembered X is chosen and its ugen_id u2 comes back.
        EasyPlayController again = new EasyPlayController(next, new PlayerRegistry());
        again.load();
        assertEquals("u2", again.currentItem.getUgenId());
        // Remembering off: the default item.
        EasyPlayController plain = new EasyPlayController(ad("\"templates\":{\"play_mode\":1,"
                + items + ",\"default_item\":{\"title\":\"D\"}}"), new PlayerRegistry());
        plain.load();
        assertEquals("D", plain.currentItem.getTitle());
    }

    @Test
    public void effectsModeShowsTheEffectItem() throws Exception {
        // play_mode 2 uses effect_item instead of an easy player, and container_type 1 puts it in
        // gameRoot under easy_play_tag.
        AdInfo ad = ad("\"templates\":{\"play_mode\":2,\"effect_item\":{\"title\":\"F\",\"container_type\":1}}");
        EasyPlayController controller = new EasyPlayController(ad, new PlayerRegistry(), callback, activity);
        assertNull(controller.easyPlayer);
        controller.show(mask, gameRoot);
        idle();
        assertEquals("easy_play_tag", gameRoot.getChildAt(0).getTag());
        assertEquals("F", title(gameRoot.getChildAt(0)));
        // stop removes the page at once, with no idling needed.
        controller.stop();
        assertEquals(0, gameRoot.getChildCount());
    }

    @Test
    public void overlayHostShowsTheTaskPageOverItsAnchorAndIsDismissedOnce() throws Exception {
        AdInfo ad = ad("\"task\":{\"enable\":1,\"meta\":{\"title\":\"T\",\"ugen_id\":\"g1\"}}");
        OverlayHost host = new OverlayHost(ad);
        // Shown in gameRoot, a FrameLayout, with a null second argument, the page is added
        // directly as its child.
        host.show(gameRoot, null);
        assertEquals("T", title(gameRoot.getChildAt(0)));
        // setMuted is passed on to the overlay's extra data.
        host.setMuted(true);
        assertTrue(host.overlay.getExtra().muted);

        // The first dismiss removes the page and posts game_page_click with ugen_id g1; a second
        // dismiss posts no more.
        host.dismiss();
        assertEquals(0, gameRoot.getChildCount());
        JSONObject click = events("game_page_click", 1).get(0);
        assertEquals("g1", click.getString("ugen_id"));
        host.dismiss();
        assertEquals(1, events("game_page_click", 1).size());

        // In any other group the page goes in an overlay layout that leaves the group's views.
        LinearLayout group = new LinearLayout(activity);
        View child = new View(activity);
        group.addView(child);
        OverlayHost second = new OverlayHost(ad);
        // The page is wrapped in an overlay layout added after child, so the group has two
        // children and the title sits one level deeper.
        second.show((ViewGroup) group, child);
        assertEquals(2, group.getChildCount());
        assertEquals("T", title(((ViewGroup) group.getChildAt(1)).getChildAt(0)));
        second.dismiss();
        assertEquals(1, group.getChildCount());
        // enable 0 in the task makes the host unavailable.
        assertFalse(new OverlayHost(ad("\"task\":{\"enable\":0}")).isAvailable());
    }

    // Shown twice while attached, the page keeps a single overlay in the host group; detach removes it.
    @Test
    public void overlayPageShownTwiceKeepsOneOverlay() throws Exception {
        AdInfo ad = ad("\"task\":{\"enable\":1,\"meta\":{\"title\":\"T\"}}");
        LinearLayout group = new LinearLayout(activity);
        View child = new View(activity);
        group.addView(child);
        OverlayPage page = new OverlayPage(ad, ad.getTask());
        page.attachHost(group);
        page.showInGroup(group, child);
        // The second showInGroup adds no second wrapper.
        page.showInGroup(group, child);
        assertEquals(2, group.getChildCount());
        assertEquals("T", title(((ViewGroup) group.getChildAt(1)).getChildAt(0)));
        // detach removes only the wrapper, leaving the original child as the group's only view.
        page.detach();
        assertEquals(1, group.getChildCount());
        assertSame(child, group.getChildAt(0));
    }

    @Test
    public void providerPageAttachesOnlyTrackedSessionsInAFrame() throws Exception {
        AdInfo ad = ad("\"task\":{\"meta\":{\"title\":\"P\"}}");
        LinearLayout content = new LinearLayout(activity);
        FrameLayout frame = new FrameLayout(activity);
        content.addView(frame);
        // The tracked meta has type 1, while the task meta used for the second page has no type.
        com.lorradex.ad.SessionMeta tracked = new com.lorradex.ad.SessionMeta(new JSONObject("{\"title\":\"P\",\"type\":1}"));
        ProviderPage page = new ProviderPage(ad, new PlayerRegistry(), tracked, (context, item) -> {
            TextView view = new TextView(context);
            view.setText("provided " + item.getTitle());
            return view;
        });
        // attachView puts the provided view into the FrameLayout inside content, not into content
        // itself.
        page.attachView(content);
        assertEquals("provided P", ((TextView) frame.getChildAt(0)).getText().toString());

        ProviderPage untyped = new ProviderPage(ad, new PlayerRegistry(), ad.getTask().getMeta(), null);
        // The untyped page attaches nothing, so frame still holds only the first view, and
        // getProvider is non-null although null was passed in.
        untyped.attachView(content);
        assertEquals(1, frame.getChildCount());
        assertNotNull(untyped.getProvider());
    }
}
