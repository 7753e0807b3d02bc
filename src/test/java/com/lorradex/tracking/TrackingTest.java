/*
 * Covers the exposure-tracking helpers: ExposureConfig's reading of show_config with its
 * fallbacks, and per-day show counts kept by ShowHistoryStore through ShowHistoryCache. It also
 * checks ShowRecords keys, ExpiringCache, ChannelNameStore and LogUtils.hashSummary. A final test
 * has TabTracker read the current tab from a host tab bar. Tests set shared static state directly,
 * such as the settings JSON, BootClock.startRealtime and cached names, so each check starts from a
 * known value.
 */
package com.lorradex.tracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorradex.callback2.SdkContext;
import com.lorradex.config.AppConfigHolder;
import com.lorradex.hls.HexDigest;
import com.lorradex.startup.BootClock;

import java.time.Duration;
import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class TrackingTest {

    @Before
    public void start() {
        SdkContext.init(RuntimeEnvironment.getApplication());
    }

    @Test
    public void exposureConfigFromTheShowConfig() throws Exception {
        SdkContext.getCache().settings = new JSONObject("{\"show_config\":{\"enable\":true,\"rate\":0.5,"
                + "\"view_depth\":0,\"req_switch\":\"true\",\"win_days\":-1,\"cold_sec\":2}}");
        assertTrue(ExposureConfig.isEnabled());
        assertEquals(0.5f, ExposureConfig.getRate(), 0f);
        // A view_depth of 0 reads as 20, so zero falls back to a default.
        assertEquals(20, ExposureConfig.getViewDepth());
        // req_switch given as the string "true" reads as off.
        assertFalse(ExposureConfig.isReqSwitchOn());
        // A win_days of -1 reads as 7.
        assertEquals(7, ExposureConfig.getWinDays());
        // cold_sec counts seconds since the start.
        BootClock.startRealtime = SystemClock.elapsedRealtime();
        // With the start set to now, 1999 ms in is still inside the 2 second cold period, and at
        // exactly 2000 ms it has ended.
        ShadowSystemClock.advanceBy(Duration.ofMillis(1999));
        assertTrue(ExposureConfig.isInColdPeriod());
        ShadowSystemClock.advanceBy(Duration.ofMillis(1));
        assertFalse(ExposureConfig.isInColdPeriod());

        // Here enable is the string "true" and the other fields are absent, and getRate gives 0
        // despite rate 0.5.
        SdkContext.getCache().settings = new JSONObject("{\"show_config\":{\"enable\":\"true\",\"rate\":0.5}}");
        assertEquals(0f, ExposureConfig.getRate(), 0f);
    }

    @Test
    public void showHistoryKeepsTodayAndTheLatestPastDays() {
        // The cache of days is reset before recording and between loads, so each load starts from
        // what the store holds.
        ShowHistoryCache.cacheDays(null, 0);
        // The first argument is the day: day 10 is recorded twice, with 2 and then 5, then days 9,
        // 8 and 7 with 3, 4 and 0.
        ShowHistoryStore.recordShow(10, new ShowHistoryCache.ShowEntry("c1", "s1", "home", null, 2), 2);
        ShowHistoryStore.recordShow(10, new ShowHistoryCache.ShowEntry("c1", "s1", "home", null, 5), 5);
        ShowHistoryStore.recordShow(9, new ShowHistoryCache.ShowEntry("c1", "s1", "feed", "t", 3), 3);
        ShowHistoryStore.recordShow(8, new ShowHistoryCache.ShowEntry("c1", "s1", "feed", "t", 4), 4);
        ShowHistoryStore.recordShow(7, new ShowHistoryCache.ShowEntry("c1", "s1", "feed", "t", 0), 0);

        // Loaded with today as 10, the first argument sets how many past days are read.
        ShowHistoryStore.ShowHistorySnapshot snapshot = ShowHistoryStore.load(1, 10);
        // The second show of the day replaced the first count; only day 9 of the past is read.
        assertEquals(5, snapshot.todayShows.get("c1").get(0).count);
        assertEquals(3, snapshot.pastShows.get("c1").get(0).count);
        ShowHistoryCache.cacheDays(null, 0);
        // Two past days sum day 9 and day 8, 3 + 4 = 7.
        assertEquals(7, ShowHistoryStore.load(2, 10).pastShows.get("c1").get(0).count);

        // After trimming to two days only days 10 and 9 remain, so five past days counted from day
        // 11 give 5 + 3 = 8 rather than 12.
        ShowHistoryStore.trimHistory(2);
        ShowHistoryCache.cacheDays(null, 0);
        ShowHistoryStore.ShowHistorySnapshot trimmed = ShowHistoryStore.load(5, 11);
        assertEquals(8, trimmed.pastShows.get("c1").get(0).count);
    }

    @Test
    public void showKeysCachesChannelNameAndLogSummary() throws Exception {
        // The page name is trimmed to "Home" and cut from the front of the template name, and the
        // key is the MD5 of id, number, trimmed name and template name joined by underscores.
        ShowRecords.ShowKey key = ShowRecords.create("c1", 3, " Home ", "HomeTab-12");
        assertEquals("Tab-12", key.templateName);
        assertEquals(HexDigest.md5("c1_3_Home_Tab-12"), key.getKey());
        // With a null id and a name of only spaces, loadComponentId comes back as a single space.
        assertEquals(" ", ShowRecords.create(null, 0, "  ", "x").loadComponentId);

        // The stored ad id "a_d" reads back as "ad" and the empty url as a single space; take
        // removes the item, so a second take gives null.
        ExpiringCache.put("k", new ExpiringCache.CachedItem("a_d", "", "s", true, null, 1));
        assertEquals("ad", ExpiringCache.get("k").adId);
        assertEquals(" ", ExpiringCache.take("k").url);
        assertNull(ExpiringCache.take("k"));

        // The app id is loaded into AppConfigHolder and cachedName is cleared before the save and
        // load round trip.
        SdkContext.getCache().settings = new JSONObject("{\"app_config\":{\"app_id\":\"5001\"}}");
        AppConfigHolder.getInstance().refresh();
        ChannelNameStore.cachedName = null;
        ChannelNameStore.saveChannelName("store-a");
        assertEquals("store-a", ChannelNameStore.loadChannelName());

        // The reported length of "  ab " is 2, so the text is trimmed before it is measured.
        assertEquals("len=2,hash=3105", LogUtils.hashSummary("  ab "));
    }

    @Test
    public void currentTabComesFromTheHostTabBar() {
        // A bar of three tab TextViews with the second selected is set as the activity's content,
        // where TabTracker looks for it; reset and clearTab remove tab state left by other tests.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout bar = new LinearLayout(activity);
        String[] names = {"Home", "Video", "Me"};
        ArrayList<TextView> tabs = new ArrayList<>();
        for (String name : names) {
            TextView tab = new TextView(activity);
            tab.setText(name);
            tabs.add(tab);
            bar.addView(tab, new LinearLayout.LayoutParams(100, 50));
        }
        tabs.get(1).setSelected(true);
        activity.setContentView(bar);
        TabTracker.reset();
        TabTracker.clearTab();

        // The selected tab gives both the name "Video" and index 1.
        assertEquals("Video", TabTracker.getCurrentTab());
        assertEquals(1, Handle.getSelectedIndex());

        // A click on a bound tab records it.
        TabTracker.setLastEventTime(0);
        tabs.get(2).performClick();
        // Clicking the third tab moves the index to 2 and the current tab to "Me".
        assertEquals(2, TabTracker.getTabIndex());
        assertEquals("Me", TabTracker.getCurrentTab());
    }
}
