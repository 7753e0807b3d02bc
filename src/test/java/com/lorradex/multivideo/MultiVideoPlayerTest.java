/*
 * Plays several sources one after another as one timeline and checks what a listener hears: start
 * and end events, positions across the join, seeking, skipping or failing on a source that cannot
 * be opened, and looping; a last test checks how the container sizes its video view. Each source
 * is an empty cache file passed to Fakes.video with its length in seconds, and each gets its own
 * Reporter, whose calls land in that source's entry in reports. multi builds the player on an
 * engine from VideoEngineConfigurator, and until reads events in order until a given one arrives.
 */
package com.lorradex.multivideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.FrameLayout;

import com.lorradex.callback2.SdkContext;
import com.lorradex.player.Fakes;
import com.lorradex.player.ListenerEvents;
import com.lorradex.player.Profile;
import com.lorradex.player.Reporter;
import com.lorradex.video.VideoEngineConfigurator;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Several videos played as one timeline over the engine stand-in; the container sizes its view.
 */
@RunWith(RobolectricTestRunner.class)
public class MultiVideoPlayerTest {
    private Context ctx;
    /**
     * Each source's map collects what its Reporter was called with; the played length is read back
     * under the report key.
     */
    private final Map<Profile, Map<String, Object>> reports = new HashMap<>();

    @Test
    public void twoSourcesPlayAsOneTimeline() throws Exception {
        start();
        Profile a = video("a.mp4", 0.3);
        Profile b = video("b.mp4", 0.2);
        MultiVideoPlayer player = multi(a, b);
        ListenerEvents events = new ListenerEvents();
        player.setListener(events);
        player.prepare();

        // Start events come once for the whole timeline, not once per source.
        List<String> seen = until(events, "completed");
        // Sources of 0.3 s and 0.2 s make a 500 ms timeline, and started, released and progress 0
        // must each come exactly once before completed.
        assertEquals(1, Collections.frequency(seen, "started"));
        assertEquals(1, Collections.frequency(seen, "released"));
        assertEquals(1, Collections.frequency(seen, "progress 0"));
        long last = -1;
        boolean crossed = false;
        // Each range event reads "range pos/500"; positions never go back, and at least one lies
        // strictly between 300 and 500, which only the second source can produce.
        for (String e : seen) {
            if (e.startsWith("range ")) {
                long pos = Long.parseLong(e.substring(6, e.indexOf('/')));
                assertTrue(e, e.endsWith("/500") && pos >= last);
                crossed |= pos > 300 && pos < 500;
                last = pos;
            }
        }
        assertTrue("positions of the second source follow the first", crossed);
        assertEquals(500, last);
        assertEquals(500, player.getDurationMs());
        // Each source's own reporter hears its played length.
        assertEquals(300L, ((List<?>) reports.get(a).get("report")).get(0));
        assertEquals(200L, ((List<?>) reports.get(b).get("report")).get(0));

        // setLooping(true) restarts the timeline at its end instead of completing it.
        MultiVideoPlayer looping = multi(video("e.mp4", 0.1), video("f.mp4", 0.1));
        ListenerEvents loops = new ListenerEvents();
        looping.setListener(loops);
        looping.setLooping(true);
        looping.prepare();
        int ends = 0;
        // Reads at most 40 events and stops at the second "range 200/200", the end of the 100 +
        // 100 ms timeline; completed must never appear while looping is on.
        for (int i = 0; i < 40 && ends < 2; i++) {
            String e = loops.next();
            assertFalse("completed".equals(e));
            ends += e.equals("range 200/200") ? 1 : 0;
        }
        assertEquals(2, ends);
        looping.release();
    }

    @Test
    public void seekAcrossTheJoinAndSkipAFailedSource() throws Exception {
        start();
        Profile a = video("a.mp4", 0.3);
        Profile b = video("b.mp4", 0.2);
        MultiVideoPlayer player = multi(a, b);
        ListenerEvents events = new ListenerEvents();
        player.setListener(events);
        player.prepare();
        // The seek is made only after released and then paused have been heard.
        until(events, "released");
        player.pause();
        until(events, "paused");
        // 400 ms on the timeline is 100 ms into the second source.
        player.setDuration(400);
        // After the seek every position is at least 400, and source a's reporter has no report
        // entry, so a source that is skipped over is not reported.
        for (String e : until(events, "completed")) {
            if (e.startsWith("range ")) {
                assertTrue(e, Long.parseLong(e.substring(6, e.indexOf('/'))) >= 400);
            }
        }
        assertNull(reports.get(a).get("report"));

        // A source that cannot be opened is skipped; its share of the timeline is dropped.
        Profile missing = Fakes.video("file://" + new File(ctx.getCacheDir(), "none.mp4").getPath(), 0.3);
        reports.put(missing, new HashMap<>());
        MultiVideoPlayer skipping = multi(missing, video("c.mp4", 0.2));
        ListenerEvents skipped = new ListenerEvents();
        skipping.setListener(skipped);
        skipping.prepare();
        List<String> seen = until(skipped, "completed");
        // No error event is heard, the positions still end at 500/500, and 300/500 is never
        // reported.
        assertFalse(seen.toString(), seen.stream().anyMatch(e -> e.startsWith("error")));
        assertTrue(seen.contains("range 500/500"));
        assertFalse(seen.contains("range 300/500"));

        // A failure on the last source ends the timeline with the error.
        MultiVideoPlayer failing = multi(video("d.mp4", 0.1), missing);
        ListenerEvents failed = new ListenerEvents();
        failing.setListener(failed);
        failing.prepare();
        // The error event carries 1, -1004 and the URL that failed; completed is not heard before
        // it, and nothing follows within 200 ms.
        List<String> end = until(failed, "error 1 -1004 " + missing.getUrl());
        assertFalse(end.contains("completed"));
        assertNull(failed.poll(200));
    }

    @Test
    public void playFromZeroOnALaterSourceGoesBackToTheFirst() throws Exception {
        start();
        Profile a = video("a.mp4", 0.3);
        MultiVideoPlayer player = multi(a, video("b.mp4", 0.2));
        ListenerEvents events = new ListenerEvents();
        player.setListener(events);
        player.prepare();
        until(events, "released");
        player.setDuration(400);
        String e;
        do {
            // Events are skipped until a position past 300 arrives, so the second source is
            // playing when setPlayWhenReady is called.
            e = events.next();
        } while (!e.startsWith("range ") || Long.parseLong(e.substring(6, e.indexOf('/'))) <= 300);
        // Position 0 while the second source plays replays the first source from its start.
        player.setPlayWhenReady(true, 0, false);
        List<String> seen = until(events, "completed");
        // The replay passes 300/500 again, and a's reporter still has 300 ms as its first report.
        assertTrue(seen.toString(), seen.contains("range 300/500"));
        assertEquals(300L, ((List<?>) reports.get(a).get("report")).get(0));
    }

    @Test
    public void containerSizesItsVideoView() {
        start();
        FrameLayout parent = new FrameLayout(ctx);
        TTLottieVideoContainer container = new TTLottieVideoContainer(ctx);
        parent.addView(container);
        // The given width and height are expected to be set directly on the video view's layout
        // params.
        container.setVideoSize(640, 360);
        assertEquals(640, container.getView().getLayoutParams().width);
        assertEquals(360, container.getView().getLayoutParams().height);
    }

    private void start() {
        ctx = RuntimeEnvironment.getApplication();
        SdkContext.init(ctx);
    }

    private Profile video(String name, double seconds) throws Exception {
        File file = new File(ctx.getCacheDir(), name);
        new FileOutputStream(file).close();
        Profile video = Fakes.video("file://" + file.getPath(), seconds);
        reports.put(video, Collections.synchronizedMap(new HashMap<>()));
        return video;
    }

    private MultiVideoPlayer multi(Profile... videos) {
        Map<Profile, Reporter> quality = new HashMap<>();
        for (Profile v : videos) {
            quality.put(v, Fakes.of(Reporter.class, reports.get(v)));
        }
        return new MultiVideoPlayer(VideoEngineConfigurator.createEngine(ctx), quality, Arrays.asList(videos));
    }

    /**
     * Blocks on next for each event and returns all of them in order, including the one it waited
     * for.
     */
    private static List<String> until(ListenerEvents events, String last) throws InterruptedException {
        List<String> seen = new ArrayList<>();
        String e;
        do {
            e = events.next();
            seen.add(e);
        } while (!e.equals(last));
        return seen;
    }
}
