/*
 * Checks that activity lifecycle changes and broadcasts from the embedded engine reach the app-log
 * service registered as embed_applog. The callback records the name of every channel and keeps
 * page records whole. flush is called before each check so buffered records are handed to the
 * callback, and the first flush and clear throw away anything queued before the activity starts.
 */
package com.lorradex.lifecycle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.lorradex.bridge4.BridgeService;
import com.lorradex.callback2.SdkContext;
import com.lorradex.service.ServiceLocator;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Activity stays and the embedded engine's broadcast reach the embedded app-log engine. */
@RunWith(RobolectricTestRunner.class)
public class LifecycleTest {

    @Test
    public void resumeAndPauseAreRecordedAndTheBroadcastIsForwarded() throws Exception {
        SdkContext.init(RuntimeEnvironment.getApplication());
        BridgeService appLog = ServiceLocator.get("embed_applog");
        List<String> names = new ArrayList<>();
        List<JSONObject> pages = new ArrayList<>();
        appLog.setCallback((channel, data) -> {
            names.add(channel);
            if (channel.equals("page")) pages.add(data);
        });
        appLog.flush();
        names.clear();
        pages.clear();

        // setup creates, starts and resumes the activity; the pause, resume, pause and stop that
        // follow make two complete stays.
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        controller.pause();
        controller.resume().pause().stop();
        appLog.flush();
        // Open (-1) and finished records for each stay; the second resume is not a first one.
        assertEquals(4, pages.size());
        // The first record names the activity with duration -1, and the second has a measured
        // duration and is_new 0; the fourth has is_new 1, and the third gives the activity as
        // previous_name.
        assertEquals(Activity.class.getName(), pages.get(0).getString("name"));
        assertEquals(-1, pages.get(0).getLong("duration"));
        assertTrue(pages.get(1).getLong("duration") >= 0);
        assertEquals(0, pages.get(1).getInt("is_new"));
        assertEquals(1, pages.get(3).getInt("is_new"));
        assertEquals(Activity.class.getName(), pages.get(2).getString("previous_name"));

        // The extra is a two-element String array, the event name and then its JSON text; after a
        // flush, that name is the last channel the callback has seen.
        new Collector().onReceive(RuntimeEnvironment.getApplication(),
                new Intent().putExtra("EMBED_K_DATA", new String[]{"embed_evt", "{\"k\":1}"}));
        appLog.flush();
        assertEquals("embed_evt", names.get(names.size() - 1));
    }
}
