package com.lorradex.controller;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.lorradex.image.ImageLoader;
import com.lorradex.ad.AdInfo;
import com.lorradex.bridge2.LoadResponse;
import com.lorradex.bridge2.ResultCallback;
import com.lorradex.dg.GameConfig;
import com.lorradex.ee.CSJSpriteView;
import com.lorradex.executor.TaskExecutor;
import com.lorradex.game.GameEventReporter;
import com.lorradex.game.GameListenerHub;
import com.lorradex.pp.LottieComposition;
import com.lorradex.runner.RunGame;
import com.lorradex.tour.GuideTour;
import com.lorradex.util.DimensionUtils;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Runs one game on a sprite view: loads the templates' images and animations, builds the game
 * rules once the view has a size, hands the scene to the view, which ticks it every frame, and
 * reports load, score and result. Events sent to the reporter (game_start, game_pause, ...) drive
 * the game; the score is registered with GameListenerHub under the ad's request id.
 * <p>
 * Every call is made on the main thread; loads come back to it.
 */
public class GameController implements GameEventReporter.EventCallback, GameListenerHub.ScoreProvider {
    public final CSJSpriteView spriteView;
    public final GameConfig config;
    public final JSONObject gameParams;
    public final GameEventReporter reporter;
    // The key OverlayHost reads the score by: the ad's request id.
    public final String requestId;
    // Images and animations of the templates by template id.
    public final Map<String, Bitmap> bitmaps = new ConcurrentHashMap<>();
    public final Map<String, LottieComposition> compositions = new ConcurrentHashMap<>();

    public RunGame game;
    public int pendingAssets;
    public boolean started;
    public boolean loaded;
    public boolean released;

    public GameController(CSJSpriteView spriteView, GameConfig config, JSONObject gameParams, GameEventReporter reporter) {
        this.spriteView = spriteView;
        this.config = config;
        this.gameParams = gameParams;
        this.reporter = reporter;
        this.requestId = new AdInfo(gameParams).getGameData();
    }

    public GameEventReporter getReporter() {
        return reporter;
    }

    /** Starts loading and ticking; the level starts once the assets are in and the view has a size. */
    public void start() {
        if (started || released) {
            return;
        }
        started = true;
        reporter.setCallback(this);
        GameListenerHub.registerScoreProvider(requestId, this);
        GameListenerHub.notifyStart();
        spriteView.setSceneFactory(new CSJSpriteView.SizeListener() {
            @Override
            public void onSize(int width, int height) {
                createScene(width / spriteView.density, height / spriteView.density);
            }
        });
        loadAssets();
        spriteView.start();
    }

    /** Stops the game for good; its last score stays readable from GameListenerHub. */
    public void release() {
        if (!started || released) {
            return;
        }
        released = true;
        spriteView.stop();
        if (game != null) {
            game.pause();
        }
        reporter.setCallback(null);
        GameListenerHub.unregisterScoreProvider(requestId, this);
        GameListenerHub.notifyStop();
    }

    @Override
    public int currentScore() {
        return game != null ? (int) game.ticker.getValue() : 0;
    }

    // Scene size in dp.
    private void createScene(double width, double height) {
        if (released || game != null) {
            return;
        }
        game = new RunGame(config, width, height);
        game.setBitmapLoader(new GuideTour.BitmapLoader() {
            @Override
            public Bitmap load(String code) {
                return code != null ? bitmaps.get(code) : null;
            }
        });
        game.setRectListener(new GuideTour.RectCallback() {
            @Override
            public void onRectChanged(double centerX, double centerY, double width, double height) {
                spriteView.showGuideTip(compositions.get("guide_tip"), gameParams, centerX, centerY, width, height);
            }

            @Override
            public void onRectCleared() {
                spriteView.hideGuideTip();
            }
        });
        game.onStep(new GuideTour.Callbacks() {
            @Override
            public void addRunner(String templateId, int type, double centerX, double centerY, double width, double height) {
                if (type == 1) {
                    spriteView.showAnimation(compositions.get(templateId), gameParams, centerX, centerY, width, height);
                } else {
                    spriteView.showBitmap(bitmaps.get(templateId), centerX, centerY, width, height);
                }
            }

            @Override
            public void moveRunner(double centerX, double centerY, double alpha) {
                spriteView.updatePosition(centerX, centerY, alpha);
            }

            @Override
            public void clear() {
                spriteView.hideAnimation();
            }
        });
        game.setProgressListener(new GuideTour.ProgressListener() {
            @Override
            public void onProgress(double progress) {
                reporter.reportProgress(progress);
            }

            @Override
            public void onFinished(boolean success) {
                reporter.reportResult(success);
            }

            @Override
            public void onDismissed() {
            }
        });
        spriteView.setScene(game);
        begin();
    }

    // Once both the scene and the assets are there: reports the load, then a deferred game starts
    // its first level and a static one shows its scene idle until game_start.
    private void begin() {
        if (game == null || pendingAssets > 0 || loaded || released) {
            return;
        }
        loaded = true;
        reporter.reportLoad();
        if (config.isStaticMode()) {
            game.stop(Integer.MIN_VALUE);
        } else {
            game.start(Integer.MIN_VALUE);
        }
    }

    // ========== 资源 ==========

    private void loadAssets() {
        for (GameConfig.TemplateConfig template : config.templates.values()) {
            if (!TextUtils.isEmpty(template.source)) {
                pendingAssets++;
            }
        }
        for (final GameConfig.TemplateConfig template : config.templates.values()) {
            if (TextUtils.isEmpty(template.source)) {
                continue;
            }
            if (template.type == 1) {
                loadComposition(template);
            } else {
                ImageLoader.load(template.source).setMode(ImageLoader.MODE_CACHE).execute(new ResultCallback<Bitmap>() {
                    @Override
                    public void onResult(LoadResponse<Bitmap> response) {
                        final Bitmap bitmap = response != null ? response.getData() : null;
                        DimensionUtils.post(new Runnable() {
                            @Override
                            public void run() {
                                if (bitmap != null) {
                                    bitmaps.put(template.templateId, bitmap);
                                }
                                assetSettled();
                            }
                        });
                    }

                    @Override
                    public void onError(int code, String message, Throwable error) {
                        DimensionUtils.post(new Runnable() {
                            @Override
                            public void run() {
                                assetSettled();
                            }
                        });
                    }
                });
            }
        }
    }

    // An animation template's source is the animation's JSON.
    private void loadComposition(final GameConfig.TemplateConfig template) {
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final LottieComposition composition = LottieComposition.fromJsonString(fetchText(template.source));
                DimensionUtils.post(new Runnable() {
                    @Override
                    public void run() {
                        if (composition != null) {
                            compositions.put(template.templateId, composition);
                        }
                        assetSettled();
                    }
                });
            }
        });
    }

    // A failed asset counts as settled: its sprites are drawn without it.
    private void assetSettled() {
        pendingAssets--;
        begin();
    }

    // The text at url, or null when it cannot be read.
    private static String fetchText(String url) {
        try {
            URLConnection connection = new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
                return out.toString("UTF-8");
            }
        } catch (Throwable e) {
            return null;
        }
    }

    // ========== 游戏事件 ==========

    // The int each event carries is the level it names.

    @Override
    public void onStart(int levelId) {
        if (game == null) {
            return;
        }
        if (game.getState() == GuideTour.State.PAUSED) {
            game.resume();
        } else if (game.getState() == GuideTour.State.IDLE) {
            game.start(levelId);
        }
    }

    @Override
    public void onPause(int levelId) {
        if (game != null) {
            game.pause();
        }
    }

    @Override
    public void onRestart(int levelId) {
        if (game != null) {
            game.restart(levelId);
        }
    }

    // The player has taken part: the guide tip goes, as on a first touch.
    @Override
    public void onInteract(int levelId) {
        if (game != null) {
            game.finish();
        }
    }

    // The level is stopped and the game waits idle.
    @Override
    public void onFinish(int levelId) {
        if (game != null) {
            game.stop(levelId);
        }
    }

    @Override
    public void onNext(int levelId) {
        if (game != null && game.stepper.next()) {
            GameConfig.LevelConfig next = game.stepper.current();
            game.restart(next.levelId);
        }
    }

    // Any other action, such as "jump", goes to the rules as a tip.
    @Override
    public void onCustomEvent(String eventName, int levelId) {
        if (game != null) {
            game.onTip(eventName);
        }
    }
}
