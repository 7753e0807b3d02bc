/*
 * Checks that player-side interfaces still behave like the local object when each call crosses two
 * proxies. Each test wraps an object in a proxy class, casts that proxy to Function and wraps it
 * again, so calls go out through one proxy and come back through the other. The first test plays a
 * clip on the engine and follows the listener events, the reporter call and a failing source. The
 * second does the same for a profile, a reporter, a launcher with its callback and a session.
 */
package com.lorradex.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.lorradex.callback2.SdkContext;
import com.lorradex.video.VideoEngineConfigurator;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The player interfaces carried across a class-loader boundary as Function + SparseArray,
 * both ways, with the engine stand-in as the far-side player.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerProxiesTest {

    @Test
    public void playerListenerSourceAndReporterCrossBothWays() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        // SdkContext is initialised before any proxy or engine is built in either test.
        SdkContext.init(ctx);
        File file = new File(ctx.getCacheDir(), "clip.mp4");
        // The cached clip only has to exist as an empty file; the engine reports its length from
        // the fake source.
        new FileOutputStream(file).close();

        // The host holds the engine only through a Function.
        Player player = new PlayerProxy((Function) new PlayerProxy(VideoEngineConfigurator.createEngine(ctx)));
        ListenerEvents events = new ListenerEvents();
        // Synchronized, so the reporter can record calls from whatever thread the engine uses
        // while this thread reads them.
        Map<String, Object> reporterCalls = Collections.synchronizedMap(new HashMap<>());
        // The fake records each call's arguments under its method name, which is how "report" is
        // looked up below.
        Reporter reporter = Fakes.of(Reporter.class, reporterCalls);
        player.setListener(events);
        player.setRenderer(reporter);
        // A length of 0.2 seconds on the fake source is read back as a 200 ms duration.
        player.setSource(Fakes.video("file://" + file.getPath(), 0.2));
        player.setPlayWhenReady(true, 0, false);

        // The engine emits started, size, released and progress 0 in that order, and the
        // assertions consume them one by one.
        assertEquals("started", events.next());
        // Each callback hands back the far player, itself reachable through the proxy.
        assertEquals(200L, events.player.getDurationMs());
        assertEquals("size 320x240", events.next());
        assertEquals("released", events.next());
        assertEquals("progress 0", events.next());
        String e;
        // Takes any number of range events, each ending at 200, and stops at the first other
        // event, which must be completed.
        while ((e = events.next()).startsWith("range")) {
            assertTrue(e, e.endsWith("/200"));
        }
        assertEquals("completed", e);
        assertTrue(player.isFinished());
        // The played length reaches the host's reporter with the source, both carried back.
        List<?> report = (List<?>) reporterCalls.get("report");
        // The reported played length is the same 200 ms as the duration.
        assertEquals(200L, report.get(0));
        assertEquals("file://" + file.getPath(), ((Profile) report.get(1)).getUrl());

        // A source that cannot be opened comes back as the error settings, read across the stub.
        String missing = "file://" + new File(ctx.getCacheDir(), "none.mp4").getPath();
        player.setSource(Fakes.video(missing, 0.2));
        player.setPlayWhenReady(true, 0, false);
        // The line comes from onTrackChanged: mode 1, level -1004 and the missing URL as tag.
        assertEquals("error 1 -1004 " + missing, events.next());

        // A listener removed through a fresh wrapper is found by equality and hears nothing more.
        player.removeListener(events);
        player.reset();
        // If the listener were still attached, reset would queue "reset" within the 300 ms wait.
        assertNull(events.poll(300));
    }

    @Test
    public void launcherSessionAndRenamedMembersCross() throws Exception {
        SdkContext.init(RuntimeEnvironment.getApplication());
        Profile local = Fakes.video("file:///a.mp4", 1.5);
        // Calls on remote go through two ObjectBridge layers before they reach local.
        Profile remote = new ObjectBridge((Function) new ObjectBridge(local));

        // setEnabled is code 25, setSlots code 43 and Reporter.log code 5 on both sides.
        remote.setEnabled(true);
        assertTrue(local.isEnabled());
        // The 1.5 given to Fakes.video comes back as the overrides' ratio.
        assertEquals(1.5, remote.getOverrides().getRatio(), 0);
        Map<String, Object> settings = new HashMap<>();
        // The extra name-value pair makes the fake return the settings fake from getSettings.
        Profile withSettings = Fakes.of(Profile.class, "Settings", Fakes.of(Settings.class, settings));
        new ObjectBridge((Function) new ObjectBridge(withSettings)).getSettings().setSlots(4);
        // The setter's call is recorded under the property name without its "set" prefix.
        assertEquals(4, settings.get("Slots"));
        Map<String, Object> reporterCalls = new HashMap<>();
        Reporter sender = new MediaSourceProxy((Function) new MediaSourceProxy(
                Fakes.of(Reporter.class, reporterCalls)));
        sender.log(3, 7, "stall");
        // All three log arguments arrive in order and keep their types.
        assertEquals(Arrays.asList(3, 7, "stall"), reporterCalls.get("log"));

        // The launcher hands the profile and its callback across; the callback comes back.
        List<String> calls = new ArrayList<>();
        // The far-side launcher calls back twice right away, so the callback has to cross back
        // through both stubs.
        PlayerLauncher launcher = new RemotePlayerLauncherStub((Function) new RemotePlayerLauncherStub(
                (context, param, callback) -> {
                    callback.onProgress(param, 50);
                    callback.onFailure(param, 2, "no codec " + param.getUrl());
                }));
        launcher.launch(RuntimeEnvironment.getApplication(), local, new PlayerLauncher.LauncherCallback() {
            @Override
            public void onComplete(Profile param, int code) {
                calls.add("complete " + code);
            }

            @Override
            public void onProgress(Profile param, int code) {
                calls.add("progress " + code + " " + param.getUrl());
            }

            @Override
            public void onFailure(Profile param, int code, String message) {
                calls.add("failure " + code + " " + message);
            }
        });
        // onComplete is never called, so only the progress and failure lines appear.
        assertEquals(Arrays.asList("progress 50 file:///a.mp4", "failure 2 no codec file:///a.mp4"), calls);

        Session session = new RemoteSessionStub((Function) new RemoteSessionStub(new Session() {
            String user;

            public void setUser(String u) {
                user = u;
            }

            public String getUser() {
                return user;
            }

            public String getToken() {
                return null;
            }

            public String getRegion() {
                return "cn";
            }

            public boolean accept(Profile p) {
                return p != null && p.getOverrides().getRatio() > 1;
            }

            public long getCost(Profile p) {
                return Math.round(p.getOverrides().getRatio() * 1000);
            }

            public String getSessionId() {
                return "s1";
            }

            public void clear() {
                user = null;
            }
        }));
        session.setUser("u1");
        assertEquals("u1", session.getUser());
        // Accepted because local's ratio 1.5 is above 1; null is rejected by the check before the
        // ratio is read.
        assertTrue(session.accept(local));
        assertFalse(session.accept(null));
        // 1.5 × 1000 rounds to 1500.
        assertEquals(1500L, session.getCost(local));
        session.clear();
        // clear on the far session sets the user to null, which reads back as null here.
        assertNull(session.getUser());
        assertEquals("s1", session.getSessionId());
    }
}
