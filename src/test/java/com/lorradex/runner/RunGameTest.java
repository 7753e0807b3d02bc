/*
 * Checks that GameConfigParser turns a JSON game config with ${...} placeholders into templates,
 * levels and a win rule, and that RunGame plays a level from it frame by frame. The same RunGame
 * is started, played out with no jumps, and then restarted and played with jumps. Its step and
 * progress callbacks record the runner's alpha and the result. A last check confirms that
 * CanvasRenderer builds its draw matrix and paint alpha from a sprite's size, scale and alpha.
 */
package com.lorradex.runner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.lorradex.callback2.SdkContext;
import com.lorradex.dg.GameConfig;
import com.lorradex.dg.GameConfigParser;
import com.lorradex.model2.Sprite;
import com.lorradex.render.CanvasRenderer;
import com.lorradex.tour.GuideTour;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RunGameTest {

    /**
     * The win and loss rules go in at %s. The second level sets only an id and an empty spawner,
     * so the rest of it takes defaults.
     */
    private static final String CONFIG = "{initial:'static', templates:{"
            + " obstacle:{src:'${cdn}/rock.png', size:{width:40}, scoreDelta:2},"
            + " collisionEffect:'blink'},"
            + " levels:[{targetScore:'${target}', timeLimit:'2500', runSpeed:'500', groundHeight:'50', collisionRatio:'0.5',"
            + "   spawner:{interval:'600', spawnRules:[{template:'obstacle', weight:3}, {template:'missing', weight:0}]}},"
            + "  {levelId:9, spawner:{}}],"
            + " rules:%s}";

    private static GameConfig parse(String rules) throws Exception {
        // The second object supplies the values for ${cdn} and ${target}.
        return GameConfigParser.parseConfig(new JSONObject(String.format(CONFIG, rules)),
                new JSONObject("{cdn:'http://127.0.0.1:1', target:'4'}"));
    }

    // Runs the level for ms in 16 ms frames.
    private static void run(RunGame game, int ms) {
        // Runs 163 frames for 2600 ms, since t takes the values 0, 16, … 2592, which adds up to
        // 2608 ms of game time.
        for (int t = 0; t < ms; t += 16) {
            game.update(16);
        }
    }

    @Test
    public void parsesTheConfigAndRunsTheRules() throws Exception {
        SdkContext.init(RuntimeEnvironment.getApplication());
        GameConfig config = parse("{}");
        // Placeholders resolve against the game parameters; what is missing takes its default.
        assertTrue(config.isStaticMode());
        GameConfig.TemplateConfig rock = config.templates.get("obstacle");
        // ${cdn} is replaced by the parameter, and the rest of the path is kept.
        assertEquals("http://127.0.0.1:1/rock.png", rock.source);
        assertEquals(0, rock.type);
        assertEquals(40, rock.width);
        // The height comes back as 68 although the template gives only a width.
        assertEquals(68, rock.height);
        GameConfig.LevelConfig first = config.levels.get(0);
        // The first level has no levelId in the config, and it reads as 1.
        assertEquals(1, first.levelId);
        // '${target}' resolves to the string '4', which is read as the number 4.0.
        assertEquals(4.0, first.targetScore, 0);
        assertEquals(600, first.spawnInterval);
        assertEquals(9, config.levels.get(1).levelId);
        // The second level's empty spawner takes an interval of 800 ms, while the first level's
        // 600 comes from its config.
        assertEquals(800, config.levels.get(1).spawnInterval);
        // An empty rules object gives a score_reach win condition.
        assertEquals("score_reach", config.winCondition.type);
        // A config whose only level is empty, parsed with null parameters, gives null.
        assertNull(GameConfigParser.parseConfig(new JSONObject("{levels:[{}]}"), null));

        // Without a jump every obstacle hits the runner: no score, the runner blinks, time runs out.
        final List<Object> seen = new ArrayList<>();
        RunGame game = new RunGame(config, 400, 600);
        game.onStep(new GuideTour.Callbacks() {
            @Override
            public void addRunner(String templateId, int type, double centerX, double centerY, double width, double height) {
            }

            @Override
            public void moveRunner(double centerX, double centerY, double alpha) {
                seen.add(alpha);
            }

            @Override
            public void clear() {
            }
        });
        game.setProgressListener(new GuideTour.ProgressListener() {
            @Override
            public void onProgress(double progress) {
                seen.add("progress " + progress);
            }

            @Override
            public void onFinished(boolean success) {
                seen.add(success ? "win" : "lose");
            }

            @Override
            public void onDismissed() {
            }
        });
        // 2600 ms of frames goes past the level's 2500 ms time limit, so the game must end.
        game.start(Integer.MIN_VALUE);
        run(game, 2600);
        assertEquals(GuideTour.State.FINISHED, game.getState());
        assertTrue(seen.contains("lose"));
        assertFalse(seen.contains("win"));
        // 0.35 is among the alpha values the runner is moved with, which shows the blink.
        assertTrue(seen.contains(0.35));
        // With every obstacle hit, no score was added.
        assertEquals(0, game.ticker.getValue(), 0);

        // Restarted on an unknown level id, the first level plays again: jumping over each obstacle
        // scores its delta, and reaching 4 wins.
        game.restart(42);
        seen.clear();
        // The loop stops as soon as the game leaves RUNNING, so no frames run after the win.
        for (int t = 0; t < 2600 && game.getState() == GuideTour.State.RUNNING; t += 16) {
            for (Sprite sprite : game.getSteps()) {
                // The jump happens when an obstacle's centre is between x = 200 and x = 220.
                if ("obstacle".equals(sprite.id) && sprite.centerX < 220 && sprite.centerX > 200) {
                    game.onTip("jump");
                }
            }
            game.update(16);
        }
        assertTrue(seen.contains("win"));
        // Two cleared obstacles at a delta of 2 each make 4, the level's target.
        assertEquals(4, game.ticker.getValue(), 0);

        // A win rule of another type never fires.
        game = new RunGame(parse("{winCondition:{type:'collect', source:'1'}}"), 400, 600);
        game.start(Integer.MIN_VALUE);
        // A score of 100 is well past any target, yet the collect rule does not end the game.
        game.ticker.add(100);
        game.update(16);
        assertEquals(GuideTour.State.RUNNING, game.getState());
    }

    @Test
    public void canvasRendererScalesEachAxisByItsOwnFactorAndFadesByAlpha() {
        SdkContext.init(RuntimeEnvironment.getApplication());
        // A renderer scale of 2 is used to turn the sprite's sizes and positions into pixels.
        CanvasRenderer renderer = new CanvasRenderer(2f);
        Sprite sprite = new Sprite();
        sprite.bitmap = Bitmap.createBitmap(50, 25, Bitmap.Config.ARGB_8888);
        sprite.width = 100;
        sprite.height = 50;
        sprite.centerX = 100;
        sprite.centerY = 100;
        sprite.scaleX = 0.5;
        sprite.alpha = 0.5;
        List<Sprite> sprites = new ArrayList<>();
        sprites.add(sprite);
        renderer.drawSprites(new Canvas(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888)), sprites, 0, 0);
        float[] m = new float[9];
        renderer.matrix.getValues(m);
        // 100 dp at scale 2 over a 50 px bitmap is 4, halved on x only; centred on (200, 200) px.
        assertEquals(2f, m[0], 1e-4);
        assertEquals(4f, m[4], 1e-4);
        // The centre at 100 × 2 = 200 px, minus half of the 100 px drawn width, gives 150.
        assertEquals(150f, m[2], 1e-4);
        // Alpha 0.5 of 255 is 127.5, which reads back as 127.
        assertEquals(127, renderer.fillPaint.getAlpha());
    }
}
