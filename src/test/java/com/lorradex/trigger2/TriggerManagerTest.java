/*
 * Builds pages and trigger lists from JSON, parses them with TriggerManager.parse, and drives them
 * with synthetic touches, timer calls, named events and shakes, moving the main looper clock by
 * hand. Most actions are animateThenNotify on a child id, and Page creates a counting Played child
 * on first lookup, so runs(id) shows how often a trigger's action played. Enricher plays the
 * host's script engine: for names its checkCondition claims, the manager calls executeEvent, which
 * passes them to the ActionRunner listener for that name.
 */
package com.lorradex.trigger2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.lorradex.action.ActionListener;
import com.lorradex.action.ActionRunner;
import com.lorradex.anim.AnimatedView;
import com.lorradex.callback2.SdkContext;
import com.lorradex.render.ParamsEnricher;
import com.lorradex.render.Template;
import com.lorradex.render.ViewBuilder;
import com.lorradex.timer.LoopTimer;
import com.lorradex.view.BaseView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class TriggerManagerTest {

    private Context context;

    // A page whose children are animations found by id, the targets of animateThenNotify.
    private static final class Page extends BaseView {
        /**
         * Filled on lookup, so it holds only ids that some action asked for.
         */
        final Map<String, Played> children = new HashMap<>();

        Page(Context context) {
            super(context);
            // data starts as an empty object so tests can put values into it for expressions.
            data = new JSONObject();
        }

        @Override
        public View createView() {
            return new FrameLayout(context);
        }

        @Override
        public BaseView findChildById(String id) {
            // Any unknown id gets a new Played, so lookups never return null and later lookups
            // find the same child.
            if (!children.containsKey(id)) children.put(id, new Played(context));
            return children.get(id);
        }

        // How many times animateThenNotify played the child.
        int runs(String id) {
            Played child = children.get(id);
            // An id never looked up counts as 0 plays.
            return child == null ? 0 : child.plays;
        }
    }

    private static final class Played extends AnimatedView {
        int plays;

        Played(Context context) {
            super(context);
        }

        @Override
        public void playAnimation() {
            // The count is taken before the real animation starts.
            plays++;
            super.playAnimation();
        }
    }

    @Before
    public void setUp() {
        SdkContext.init(RuntimeEnvironment.getApplication());
        context = SdkContext.getContext();
        // Animation frames follow the test clock instead of running ahead on their own.
        ShadowChoreographer.setPaused(true);
    }

    /**
     * The id may hold ${...}, which is resolved against the event values, as the download test
     * shows.
     */
    private static String animate(String id) {
        return "[{\"name\":\"animateThenNotify\",\"params\":{\"id\":\"" + id + "\"}}]";
    }

    /**
     * params and actions are pasted in unchanged, so callers must pass valid JSON text.
     */
    private static String trigger(String name, String params, String actions) {
        return "{\"name\":\"" + name + "\",\"params\":" + params + ",\"actions\":" + actions + "}";
    }

    private Page page(boolean gestures) {
        Page page = new Page(context);
        // gestureEnabled is set before onCreate.
        page.gestureEnabled = gestures;
        page.onCreate();
        return page;
    }

    /**
     * T0 is the down time of every event, while each event time is the current uptime, so a hold
     * lasts as long as the idle between events.
     */
    private static final long T0 = SystemClock.uptimeMillis();

    private static boolean touch(TriggerManager manager, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(T0, SystemClock.uptimeMillis(), action, x, y, 0);
        return manager.handleTouch(event);
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    // On a page built from template JSON, a tap trigger's animateThenNotify plays the
    // page's Lottie node, which runs to its end.
    @Test
    public void animateThenNotifyPlaysTheTemplatesLottieNode() throws Exception {
        ViewBuilder builder = new ViewBuilder(context);
        // The builder gets empty data and a null second argument before it inflates the node.
        builder.init(new JSONObject(), null);
        // The node JSON uses unquoted keys and single quotes, and gestureEnabled is the string
        // 'true'.
        BaseView page = builder.inflate(new Template.Node(new JSONObject("{id:'page', name:'FrameLayout',"
                + " gestureEnabled:'true', children:[{id:'shake_phone', name:'Lottie', width:'120',"
                + " height:'120', src:'local://shake_phone'}]}")));
        TriggerManager manager = TriggerManager.parse(page, "[" + trigger("tap", "{}", animate("shake_phone")) + "]");
        touch(manager, MotionEvent.ACTION_DOWN, 100, 100);
        idle(50);
        touch(manager, MotionEvent.ACTION_UP, 100, 100);
        AnimatedView lottie = (AnimatedView) page.findChildById("shake_phone");
        // The animator has started after the up event, so the tap fires on release.
        assertTrue(lottie.animator.isStarted());
        // One frame each 16 ms of the test clock.
        for (int i = 0; i < 40; i++) {
            idle(16);
        }
        // 40 frames of 16 ms, 640 ms in all, bring the animation to its end at value 1.
        assertFalse(lottie.animator.isRunning());
        assertEquals(1f, (Float) lottie.animator.getAnimatedValue(), 0f);
    }

    @Test
    public void touchesRunTheTapSlideTouchEndAndTouchStartActions() {
        Page page = page(true);
        TriggerManager manager = TriggerManager.parse(page, "["
                + trigger("tap", "{}", animate("tap")) + ","
                + trigger("slide", "{\"direction\":\"up\",\"distance\":\"50\"}", animate("slide")) + ","
                + trigger("touchEnd", "{\"delay\":300}", animate("touchEnd")) + ","
                + trigger("touchStart", "{}", animate("touchStart")) + "]");
        assertNotNull(manager);
        assertNotNull(manager.gestureHelper);

        // A down and an up 50 ms apart and 5 and 8 px apart count as a tap, and handleTouch
        // reports the event as handled.
        touch(manager, MotionEvent.ACTION_DOWN, 100, 100);
        idle(50);
        assertTrue(touch(manager, MotionEvent.ACTION_UP, 105, 108));
        assertEquals(1, page.runs("tap"));
        assertTrue(page.children.get("tap").animator.isStarted());

        // Moving up 150 px, from y 300 to 150, beats the 50 px distance in direction up, so this
        // gesture is a slide.
        touch(manager, MotionEvent.ACTION_DOWN, 100, 300);
        touch(manager, MotionEvent.ACTION_MOVE, 100, 250);
        assertTrue(touch(manager, MotionEvent.ACTION_UP, 100, 150));
        assertEquals(1, page.runs("slide"));

        // Holding for the full 300 ms delay makes the release a touchEnd.
        touch(manager, MotionEvent.ACTION_DOWN, 10, 10);
        idle(300);
        assertTrue(touch(manager, MotionEvent.ACTION_UP, 10, 10));
        assertEquals(1, page.runs("touchEnd"));

        // Tap and slide still ran once each, so the slide and the long hold were not also taken as
        // taps, while touchStart ran on each of the three downs.
        assertEquals(1, page.runs("tap"));
        assertEquals(1, page.runs("slide"));
        assertEquals(3, page.runs("touchStart"));
    }

    @Test
    public void aLongTapTakenOverByTheScriptEngineRunsItsActionsAfterTheHold() {
        Page page = page(false);
        // Enricher claims longTap, so the hold is timed through executeEvent rather than by
        // gesture handling.
        page.renderer = new Enricher();
        TriggerManager manager = TriggerManager.parse(page, "["
                + trigger("longTap", "{\"duration\":400}", animate("longTap")) + "]");
        touch(manager, MotionEvent.ACTION_DOWN, 20, 20);
        // At 399 ms nothing has run; at 400 ms the action runs while the finger is still down.
        idle(399);
        assertEquals(0, page.runs("longTap"));
        idle(1);
        assertEquals(1, page.runs("longTap"));
        touch(manager, MotionEvent.ACTION_UP, 20, 20);
        // A 100 ms press later does not run the action again, even after 1000 ms.
        touch(manager, MotionEvent.ACTION_DOWN, 20, 20);
        idle(100);
        touch(manager, MotionEvent.ACTION_UP, 20, 20);
        idle(1000);
        assertEquals(1, page.runs("longTap"));
    }

    @Test
    public void aTimerTicksItsLoopsAndReportsItsStates() {
        Page page = page(false);
        TriggerManager manager = TriggerManager.parse(page, "["
                + trigger("timer", "{\"name\":\"cd\",\"duration\":\"100\",\"loop\":\"3\"}", animate("tick")) + ","
                + trigger("timerState", "{\"name\":\"cd\",\"state\":\"complete\"}", animate("done")) + ","
                + trigger("timer", "{\"name\":\"w\",\"duration\":\"100\",\"condition\":\"2\"}", animate("w")) + "]");
        // fireTimerEvents starts the timers: cd ticks at 100 and 200 ms, and its third tick at 300
        // ms also fires the complete trigger once.
        manager.fireTimerEvents();
        idle(250);
        assertEquals(2, page.runs("tick"));
        idle(50);
        assertEquals(3, page.runs("tick"));
        assertEquals(1, page.runs("done"));
        idle(1000);
        assertEquals(3, page.runs("tick"));
        // getTriggersByName groups triggers by name, and the first "timer" entry reports that
        // name.
        assertEquals("timer", manager.getTriggersByName().get("timer").get(0).getName());
        // A timer waiting for a manual start starts by its key.
        assertEquals(0, page.runs("w"));
        // Timer w waits with condition 2 until it is started by name.
        manager.fireTimerWithText("w");
        idle(100);
        assertEquals(1, page.runs("w"));
    }

    @Test
    public void aFinishedTimerStaysDoneAfterAPauseAndResume() {
        Page page = page(false);
        TriggerManager manager = TriggerManager.parse(page, "["
                + trigger("timer", "{\"name\":\"f\",\"duration\":\"100\",\"loop\":\"2\"}", animate("tick")) + "]");
        // Two loops of 100 ms have both ticked by 300 ms.
        manager.fireTimerEvents();
        idle(300);
        assertEquals(2, page.runs("tick"));
        // Pausing and resuming a timer that already finished does not tick it again.
        manager.pauseTimerWithText("f");
        // clearTimerWithText serves as the resume call, as the pause-mode test shows by its resume
        // report.
        manager.clearTimerWithText("f");
        idle(1000);
        assertEquals(2, page.runs("tick"));
    }

    @Test
    public void aTimerTakenOverByTheScriptEngineReportsItsCompletionOnce() {
        Page page = page(false);
        // Enricher claims timer, so the timer runs through the engine's listener, and the complete
        // report still arrives only once.
        page.renderer = new Enricher();
        TriggerManager manager = TriggerManager.parse(page, "["
                + trigger("timer", "{\"name\":\"e\",\"duration\":\"100\",\"loop\":\"2\"}", animate("tick")) + ","
                + trigger("timerState", "{\"name\":\"e\",\"state\":\"complete\"}", animate("done")) + "]");
        manager.fireTimerEvents();
        idle(1000);
        assertEquals(2, page.runs("tick"));
        assertEquals(1, page.runs("done"));
    }

    @Test
    public void pausingPausesAndReportsAPauseAndHidingPausesInPauseModeTwo() {
        Page page = page(false);
        // Loop 0 keeps the timer going with no end; the pause trigger is written by hand with an
        // alias and both state triggers have no name filter.
        TriggerManager manager = TriggerManager.parse(page, "["
                + trigger("timer", "{\"name\":\"t\",\"duration\":\"100\",\"loop\":\"0\",\"pauseMode\":\"2\"}",
                animate("tick")) + ","
                + "{\"name\":\"timerState\",\"alias\":\"timerState\",\"params\":{\"state\":\"pause\"},\"actions\":"
                + animate("paused") + "},"
                + trigger("timerState", "{\"state\":\"resume\"}", animate("resumed")) + "]");
        manager.fireTimerEvents();
        idle(100);
        assertEquals(1, page.runs("tick"));
        // Paused after one tick, the timer stays silent for 500 ms; the pause is reported once and
        // no resume yet.
        manager.pauseTimerWithText("t");
        idle(500);
        assertEquals(1, page.runs("tick"));
        assertEquals(1, page.runs("paused"));
        assertEquals(0, page.runs("resumed"));
        // The resume report comes at once, before any idle, and the next tick follows 100 ms
        // later.
        manager.clearTimerWithText("t");
        assertEquals(1, page.runs("resumed"));
        idle(100);
        assertEquals(2, page.runs("tick"));

        // Hidden (no part of the page showing), the endless timer waits; shown again, it goes on.
        manager.fireTimerProgress(0);
        idle(500);
        assertEquals(2, page.runs("tick"));
        // With progress 100 the timer goes on and ticks within the next 100 ms.
        manager.fireTimerProgress(100);
        idle(100);
        assertEquals(3, page.runs("tick"));
        // getTriggers returns the LoopTimer object itself, whose key is the name param.
        LoopTimer timer = (LoopTimer) manager.getTriggers("timer").get(0);
        assertEquals("t", timer.getTimerKey());
    }

    @Test
    public void namedEventsAndShakeRunTheirActionsWithTheEventValues() {
        Page page = page(false);
        TriggerManager manager = TriggerManager.parse(page, "["
                + trigger("downloadStatus", "{\"state\":\"finish\"}", animate("${state}_anim")) + ","
                + trigger("shake", "{}", animate("shake")) + "]");
        Map<String, Object> idle = new HashMap<>();
        idle.put("state", "idle");
        // The idle event fails the finish filter, so idle_anim is never looked up, while the
        // finish event resolves ${state} to finish_anim.
        manager.fireNamedEvent("downloadStatus", idle);
        Map<String, Object> finish = new HashMap<>();
        finish.put("state", "finish");
        manager.fireNamedEvent("downloadStatus", finish);
        assertEquals(0, page.runs("idle_anim"));
        assertEquals(1, page.runs("finish_anim"));

        // A shake trigger with empty params runs on each fireShake call.
        manager.fireShake();
        assertEquals(1, page.runs("shake"));
    }

    @Test
    public void aTimerActionReportsItsStartToThePagesTimerStateTriggers() {
        Page page = page(false);
        TriggerManager manager = TriggerManager.parse(page, "["
                + trigger("tap", "{}", "[{\"name\":\"timer\",\"params\":{\"name\":\"x\",\"duration\":100}}]") + ","
                + trigger("timerState", "{\"name\":\"x\",\"state\":\"complete\"}", animate("x_done")) + "]");
        touch(manager, MotionEvent.ACTION_DOWN, 5, 5);
        touch(manager, MotionEvent.ACTION_UP, 5, 5);
        assertEquals(0, page.runs("x_done"));
        idle(100);
        assertEquals(1, page.runs("x_done"));
    }

    @Test
    public void anActionRunsOnlyWhenItsExecConditionIsTrue() throws Exception {
        Page page = page(false);
        // The conditions read these string values through ${ok} and ${no}.
        page.data.put("ok", "true");
        page.data.put("no", "false");
        TriggerManager manager = TriggerManager.parse(page, "["
                + trigger("shake", "{}", "[{\"name\":\"animateThenNotify\",\"params\":{\"id\":\"a\","
                + "\"exec_condition\":\"${ok}\"}},{\"name\":\"animateThenNotify\",\"params\":{\"id\":\"b\","
                + "\"exec_condition\":\"${no}\"}},{\"name\":\"nothing\"}]") + "]");
        List<String> ran = new ArrayList<>();
        // The observer gets the page, trigger name and full action list, so it sees all 3 actions,
        // including the one whose condition fails and the unknown "nothing".
        manager.setObserver((p, name, actions) -> ran.add(name + " " + actions.size()));
        manager.fireShake();
        assertEquals(1, page.runs("a"));
        assertEquals(0, page.runs("b"));
        assertEquals("[shake 3]", ran.toString());
        // No action exists for the name "nothing", so create gives null.
        assertNull(ActionRunner.instance.create(page, "shake", ActionFactory.create("{\"name\":\"nothing\"}", null)));
        // A trigger with no name is not stored under the empty key.
        assertFalse(TriggerManager.parse(page, "[{\"actions\":[]}]").getTriggersByName().containsKey(""));
    }

    // The host's script engine stands in here by handing its events to the recognisers.
    private static final class Enricher implements ParamsEnricher, ScriptEngine {
        @Override
        public ScriptEngine getScriptEngine() {
            return this;
        }

        @Override
        public String getPageId() {
            return "page-1";
        }

        @Override
        public Set<String> getStateKeys() {
            // No state keys are offered.
            return null;
        }

        @Override
        public JSONObject enrich(JSONObject params) {
            return params;
        }

        @Override
        public boolean checkCondition(String name, String alias) {
            // Only longTap and timer are taken over; every other trigger name runs inside
            // TriggerManager.
            return "longTap".equals(name) || "timer".equals(name);
        }

        @Override
        public boolean executeEvent(String pageId, String name, int id, Map<String, Object> actionParams,
                                    Map<String, Object> contextParams, final CompletionCallback callback) {
            // The listener's onTrigger and onResult become the engine's onComplete without and
            // with data.
            ActionListener listener = ActionRunner.findListener(name);
            return listener.handle(pageId, name, id, actionParams, contextParams, new Callback() {
                @Override
                public void onTrigger() {
                    callback.onComplete();
                }

                @Override
                public void onResult(Map<String, Object> data) {
                    callback.onComplete(data);
                }
            });
        }

        /**
         * These engine hooks are left empty, so calls to them have no effect in these tests.
         */
        @Override
        public void scheduleEvent(String pageId, String name, String alias, Object[] args, CompletionCallback callback) {
        }

        @Override
        public void setProgress(String pageId, String name, int id, int progress) {
        }

        @Override
        public void setFlag(String pageId, String name, int id, boolean flag) {
        }

        @Override
        public void setText(String pageId, String name, int id, String text) {
        }

        @Override
        public void stopTimer(String pageId, String name, int id, String key) {
        }

        @Override
        public void clearTimer(String pageId, String name, int id, String key) {
        }

        @Override
        public void pauseTimer(String pageId, String name, int id, String key) {
        }
    }
}
