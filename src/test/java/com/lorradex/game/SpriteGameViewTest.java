/*
 * Runs a whole ads sprite game end to end under Robolectric. A local CDN server serves images and
 * an animation, a template builder inflates a game view from an ad whose config names a run game,
 * and the test drives frames by hand on a paused choreographer. Along the way it taps the guide
 * tip, lets the level time out, restarts it, jumps over obstacles through level event actions and
 * then tears the view down. Every event the ad_log bridge passes to the listener is recorded, so
 * the test can wait for the load, score, result and page click reports.
 */
package com.lorradex.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.lorradex.action.LevelEventAction;
import com.lorradex.ad.AdInfo;
import com.lorradex.callback2.SdkContext;
import com.lorradex.cdn.CdnServer;
import com.lorradex.controller.GameController;
import com.lorradex.model2.Sprite;
import com.lorradex.remote.Bridge;
import com.lorradex.remote.EventListener;
import com.lorradex.render.Template;
import com.lorradex.render.ViewBuilder;
import com.lorradex.service.ServiceLocator;
import com.lorradex.tour.GuideTour;
import com.lorradex.trigger2.ActionConfig;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class SpriteGameViewTest {
    /**
     * Local asset server; each test fills it in serveAssets and stops it in stopServer.
     */
    private final CdnServer cdn = new CdnServer(null);
    // Each event the ad_log service sent: its name and params.
    private final List<String> sent = Collections.synchronizedList(new ArrayList<>());
    /**
     * Stores only the params object of each event when the JSON parses, and otherwise the raw
     * payload, so that sent can search for a short text inside them.
     */
    private final EventListener listener = (name, json) -> {
        try {
            sent.add(name + " " + new JSONObject(json).optJSONObject("params"));
        } catch (Exception e) {
            sent.add(name + " " + json);
        }
    };

    @Before
    public void serveAssets() throws Exception {
        cdn.put("runner.png", png(48, 48));
        cdn.put("rock.png", png(20, 20));
        cdn.put("hand.png", png(40, 40));
        // An 80 by 80 animation at 30 frames a second with no layers and one 40 by 40 image asset,
        // whose path is the ${tip_image} placeholder left for the ad to fill.
        cdn.put("tip.json", ("{\"w\":80,\"h\":80,\"fr\":30,\"ip\":0,\"op\":30,\"layers\":[],"
                + "\"assets\":[{\"id\":\"image_0\",\"w\":40,\"h\":40,\"u\":\"\",\"p\":\"${tip_image}\"}]}").getBytes("UTF-8"));
        cdn.start();
    }

    @After
    public void stopServer() {
        ((Bridge) ServiceLocator.get("ad_log")).setListener(listener);
        cdn.stop();
    }

    // Whether an event this name sent had params holding this text, waiting up to 5 s.
    private boolean sent(String name, String text) throws InterruptedException {
        // 250 rounds of 20 ms make the five seconds. The list is filled from other threads, so the
        // check retries until the event arrives.
        for (int wait = 0; wait < 250; wait++) {
            // Iterating a synchronized list needs its lock held by hand, or a concurrent add could
            // throw during the loop.
            synchronized (sent) {
                for (String event : sent) {
                    // The trailing space keeps one event name from matching another that merely
                    // starts with it.
                    if (event.startsWith(name + " ") && event.contains(text)) {
                        return true;
                    }
                }
            }
            Thread.sleep(20);
        }
        return false;
    }

    private static byte[] png(int w, int h) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A blank transparent image of the given size is enough, since the test only needs
        // loadable PNG bytes.
        ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB), "png", out);
        return out.toByteArray();
    }

    private static void frames(int count) {
        for (int i = 0; i < count; i++) {
            // With the choreographer paused, advancing the main looper clock is what delivers a
            // frame, so frames are counted in steps of 16 ms.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    // Waits up to 10 s of real time (the test clock stands still) for loads that come back to the
    // main thread.
    private static void await(java.util.function.BooleanSupplier done) throws InterruptedException {
        // Sleeping lets background threads finish, and idle then runs whatever they posted to the
        // main looper; 1000 rounds of 10 ms give the ten seconds.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private static Sprite firstObstacle(GuideTour game) {
        // Returns the first obstacle in step order, or null when there is none.
        for (Sprite sprite : game.getSteps()) {
            if ("obstacle".equals(sprite.id)) {
                return sprite;
            }
        }
        return null;
    }

    @Test
    public void playsTheAdsGameAndReportsLoadScoreResultAndClicks() throws Exception {
        SdkContext.init(RuntimeEnvironment.getApplication());
        // Frames come only as the test advances the clock, 16 ms each.
        ShadowChoreographer.setPaused(true);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // ${cdn} resolves to the server root and ${target} to 2, so the level is won at a score of
        // 2 and lost once its 3000 ms limit runs out.
        JSONObject ad = new JSONObject("{req_id:'req-1', target:'2', cdn:'" + cdn.url("") + "',"
                + " tip_image:'" + cdn.url("hand.png") + "',"
                + " gameConfig:{gameType:'run', templates:{"
                + "  runner:{src:'${cdn}runner.png', size:{width:48, height:48}, position:{left:'20'}},"
                + "  obstacle:{src:'${cdn}rock.png', size:{width:20, height:20}, category:'block', scoreDelta:1},"
                + "  guide_tip:{src:'${cdn}tip.json', size:{width:80, height:80}, position:{top:'100'}, scoreDelta:1},"
                + "  collisionEffect:'blink'},"
                + " levels:[{levelId:7, targetScore:'${target}', timeLimit:'3000', runSpeed:'600', groundHeight:'40',"
                + "   jump:{velocity:620, gravity:2200}, spawner:{interval:'1000', spawnRules:[{template:'obstacle', weight:1}]}}],"
                + " rules:{winCondition:{type:'score_reach', source:'${level.targetScore}'},"
                + "   loseCondition:{type:'time_expire', source:'${level.timeLimit}'}}}}");
        ((Bridge) ServiceLocator.get("ad_log")).setCallback(listener);

        // The template builder makes the view inside its GameContainer, binds the ad and the game
        // starts once it has a size and its assets.
        ViewBuilder builder = new ViewBuilder(activity);
        builder.init(ad, null);
        GameContainerView container = (GameContainerView) builder.inflate(new Template.Node(new JSONObject(
                "{id:'box', name:'GameContainer', width:'match_parent', height:'match_parent', children:["
                        + "{id:'game', name:'SpriteGame', width:'match_parent', height:'match_parent'}]}")));
        SpriteGameView view = (SpriteGameView) container.getChildren().get(0);
        // The game's own view is placed inside the container's view.
        assertSame(container.getView(), view.getView().getParent());
        activity.setContentView(container.getView());
        // Layout runs during these frames, and loaded then waits on the assets coming back to the
        // main thread.
        frames(2);
        GameController controller = view.session;
        await(() -> controller.loaded);
        GuideTour game = controller.game;
        assertEquals(GuideTour.State.RUNNING, game.getState());
        assertTrue(sent("gameLoad", "\"game_id\":\"SpriteGame\""));
        // Sprite positions are kept in density-independent units while touches are sent in pixels,
        // so touch points are scaled by this.
        float density = view.spriteView.density;

        // The runner shows its image and the guide tip its animation, whose image comes in from the
        // ad's ${tip_image}.
        assertNotNull(view.spriteView.runnerView.imageView.getDrawable());
        assertEquals(View.VISIBLE, view.spriteView.guideTipView.getVisibility());
        await(() -> view.spriteView.guideTipView.getDrawable() != null);

        // A tap on the tip scores its delta and takes it away.
        Sprite tip = game.currentStep;
        View canvas = view.spriteView.getChildAt(0);
        // A press at the tip's centre, converted to pixels, is the tap.
        canvas.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
                MotionEvent.ACTION_DOWN, (float) tip.centerX * density, (float) tip.centerY * density, 0));
        assertEquals(1, GameListenerHub.getScore("req-1"));
        assertNull(game.currentStep);
        assertEquals(View.GONE, view.spriteView.guideTipView.getVisibility());
        // Progress is score over target: 1 / 2 = 0.5.
        assertTrue(sent("gameScore", "\"progress\":0.5"));

        // Without a jump the runner runs into the obstacles, which score nothing, and time runs out.
        frames(200);
        // 200 frames of 16 ms are 3200 ms, past the 3000 ms time limit, so the level is over.
        assertEquals(GuideTour.State.FINISHED, game.getState());
        assertEquals(1, GameListenerHub.getScore("req-1"));
        assertTrue(sent("gameResult", "\"result\":\"lose\""));

        // The page restarts the level, then sends a jump (a levelEvent action) as each obstacle
        // nears: each one cleared scores, and the second reaches the target.
        view.getReporter().reportEvent("game_restart", 7);
        assertEquals(GuideTour.State.RUNNING, game.getState());
        assertEquals(0, GameListenerHub.getScore("req-1"));
        // The jump is addressed to the game view by its id and to level 7, the level the ad
        // defines.
        ActionConfig.ActionParamsBuilder jump = new ActionConfig.ActionParamsBuilder();
        jump.setParams(new HashMap<String, Object>());
        jump.getParams().put("id", "game");
        jump.getParams().put("levelId", 7);
        jump.getParams().put("action", "jump");
        List<Sprite> cleared = new ArrayList<>();
        for (int i = 0; i < 200 && game.getState() == GuideTour.State.RUNNING; i++) {
            frames(1);
            Sprite rock = firstObstacle(game);
            // A jump is sent once per obstacle, when its centre first comes within 110 units; the
            // cleared list stops the same rock from triggering again on later frames.
            if (rock != null && rock.centerX < 110 && !cleared.contains(rock)) {
                cleared.add(rock);
                new LevelEventAction(view, "tap", jump, "game_action").execute();
            }
        }
        // Exactly two rocks were jumped and neither was hit, and their two points reached the
        // target of 2.
        assertEquals(2, cleared.size());
        assertFalse(cleared.get(0).hit || cleared.get(1).hit);
        assertEquals(GuideTour.State.FINISHED, game.getState());
        assertEquals(2, GameListenerHub.getScore("req-1"));
        assertTrue(sent("gameResult", "\"result\":\"win\""));

        // Torn down, the game stops ticking and keeps its score for the page click report.
        builder.destroy();
        // Ten more frames run after destroy, and the score must survive them.
        frames(10);
        assertTrue(controller.released);
        assertEquals(2, GameListenerHub.getScore("req-1"));
        PageClickReporter.reportPageClick(new AdInfo(ad), GameListenerHub.getScore("req-1"));
        // The count is matched with escaped quotes because in the params it sits inside a JSON
        // string value.
        assertTrue(sent("game_page_click", "\\\"click_count\\\":2"));
    }
}
