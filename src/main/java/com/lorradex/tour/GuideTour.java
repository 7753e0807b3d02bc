/*
 * Drives an abstract guided level. The constructor builds the score and time judge, a level
 * playlist over host.levels and the subclass's root ActionNode, whose accept callback appends each
 * sprite it is given to steps. start selects a level, enters RUNNING, places a guide tip sprite
 * from the "guide_tip" template and starts the root node. Each update frame advances time, drives
 * the node and subclass hooks, and ends the level as a success when the target score is reached or
 * a failure when time runs out. onTouch hit-tests the visible steps from the top down, adds the
 * hit step's scoreDelta to ticker and dismisses the tip. reset clears everything and reselects a
 * level, and restart is reset followed by start.
 */
package com.lorradex.tour;

import android.graphics.Bitmap;

import com.lorradex.action.ActionNode;
import com.lorradex.dg.GameConfig;
import com.lorradex.meta.ClassMeta;
import com.lorradex.model2.Condition;
import com.lorradex.model2.Counter;
import com.lorradex.model2.Playlist;
import com.lorradex.model2.Sprite;
import com.lorradex.model2.Waypoint;

import java.util.ArrayList;
import java.util.List;

/**
 * GuideTour
 * 引导关卡的“可玩性”核心，负责引导玩家逐步完成节点触发与推进。
 */
@ClassMeta(
        ids = {0x0, 0x1, 0x670, 0x13}
)
public abstract class GuideTour {
    // 当前关卡配置
    public final com.lorradex.dg.GameConfig host;
    // 引导得分计数器
    public final Counter ticker = new Counter();
    public final List<Sprite> steps = new ArrayList<>();//当前的引导步骤，重置时清空
    public final double width;//步骤的投放的宽度
    public final double height;//步骤的投放的高度
    // Decides, for the current level, whether the score target is reached and whether time has run
    // out; update asks both on every frame.
    public final Condition tracker;
    // Holds the selected level; current() may return null, which getProgress treats as a target of
    // 0.
    public final Playlist stepper;
    // Started with the current level in start, advanced in update and stopped only in onFinished.
    public final ActionNode wrapper;

    public enum State {
        IDLE,
        RUNNING,
        PAUSED,
        FINISHED
    }

    public State state = State.IDLE;//当前状态
    public double elapsed = 0;//累计的时间
    public double elapsedSinceStep = 0;//开始以来的时间，用于超时判断
    // Means the guide tip is dismissed, which is separate from State.FINISHED. It keeps finish()
    // to one run until start or reset clears it.
    public boolean finished = false;
    public int stepIndex = 0;
    // The tip sprite placed by addGuideStep; finish removes it from steps.
    public Sprite currentStep;
    public ProgressListener progressListener;
    public BitmapLoader bitmapLoader;
    public RectCallback rectListener;
    public Callbacks callbacks;// 总关卡对外的通知


    public GuideTour(com.lorradex.dg.GameConfig host, double width, double height) {
        this.host = host;
        this.width = width;
        this.height = height;
        // 构造时搭建判定、关卡选择与动作节点
        this.tracker = new Condition(host);
        this.stepper = new Playlist(host.levels);
        // createRoot runs inside this constructor, so a subclass implementation runs before the
        // subclass's own field initializers and constructor body.
        this.wrapper = createRoot(host, new ActionNode.ActionArgs() {
            @Override
            public void accept(Sprite cfg) {
                // 允许外部为精灵绑定贴图，同时自动登记到引导步骤列表
                if (bitmapLoader != null) {
                    // bitmapLoader is read when each sprite arrives, so sprites passed in before
                    // setBitmapLoader is called get no bitmap.
                    cfg.bitmap = bitmapLoader.load(cfg.id);
                }
                // index records the sprite's position in steps at the time it is added.
                cfg.index = steps.size();
                steps.add(cfg);
            }
        });
        ticker.setListener(new Counter.Listener() {
            @Override
            public void onChanged(double oldValue, double newValue) {
                // 每次计数变化都通知外部更新UI
                if (progressListener != null) {
                    progressListener.onProgress(getProgress());
                }
            }
        });
    }

    public abstract ActionNode createRoot(com.lorradex.dg.GameConfig host, ActionNode.ActionArgs args);

    public void onStepHit(Sprite step) {
        // 命中步骤后的回调，子类可覆写
    }

    public void setProgressListener(ProgressListener listener) {
        this.progressListener = listener;
    }

    public void setBitmapLoader(BitmapLoader loader) {
        this.bitmapLoader = loader;
    }

    public void setRectListener(RectCallback listener) {
        this.rectListener = listener;
    }

    public void onStep(Callbacks listener) {
        this.callbacks = listener;
    }

    public List<Sprite> getSteps() {
        return steps;
    }

    public double getElapsed() {
        return elapsed;
    }

    public State getState() {
        return state;
    }

    public com.lorradex.dg.GameConfig getHost() {
        return host;
    }

    public int getStepIndex() {
        return stepIndex;
    }

    // For example, a ticker of 30 against a targetScore of 120 gives 0.25. The result is clamped
    // to 0..1, and a missing level or a target of 0 or less gives 0.
    public double getProgress() {
        com.lorradex.dg.GameConfig.LevelConfig level = stepper.current();
        double totalScore = level != null ? level.targetScore : 0.0d;
        if (totalScore <= 0.0d) {
            return 0.0d;
        }
        double progress = ticker.getValue() / totalScore;
        if (progress < 0.0d) {
            return 0.0d;
        }
        if (progress > 1.0d) {
            return 1.0d;
        }
        return progress;
    }

    /**
     * 进入指定关卡并开始运行；levelId 为 Integer.MIN_VALUE 时沿用当前关卡。
     */
    public void start(int levelId) {
        //也就是当前的关卡定位
        if (levelId != Integer.MIN_VALUE) {
            // The result of selectById is not checked here, unlike in reset, which falls back to
            // stepper.reset on failure.
            stepper.selectById(levelId);
        }
        // 启动后标记为运行态，并重置累计时间与完成标记
        this.state = State.RUNNING;//状态变化
        this.elapsed = 0;
        this.elapsedSinceStep = 0;
        finished = false;
        // Each call appends a new tip sprite and repoints currentStep without clearing steps; only
        // reset clears the list.
        addGuideStep();
        wrapper.start(stepper.current());
        stepper.current();
        if (progressListener != null) {
            progressListener.onProgress(getProgress());
        }
    }

    // 停止引导，回到空闲态
    public void stop(int k) {
        //也就是当前的关卡定位
        if (k != Integer.MIN_VALUE) {
            // Only the state changes to IDLE and a tip is added. wrapper keeps its state, because
            // only onFinished stops it.
            stepper.selectById(k);
        }
        // 标记为空闲态，并重新添加引导提示
        this.state = State.IDLE;
        this.addGuideStep();
    }

    public void pause() {
        // 仅在运行态允许暂停，避免错误重复切换
        if (this.state == State.RUNNING) {
            // Only the state changes; update and onTouch check for RUNNING, so time and touches
            // freeze while paused.
            this.state = State.PAUSED;
        }
    }

    public void resume() {
        // 仅在暂停态允许恢复
        if (this.state == State.PAUSED) {
            this.state = State.RUNNING;
        }
    }

    public void reset(int levelId) {
        // 重置会回到初始状态
        this.state = State.IDLE;
        //清空步骤对象
        steps.clear();
        this.ticker.reset();
        this.elapsed = 0;
        this.elapsedSinceStep = 0;
        finished = false;
        currentStep = null;
        // An id that cannot be selected falls back to stepper.reset, the same as passing
        // Integer.MIN_VALUE.
        if (levelId != Integer.MIN_VALUE) {
            if (!stepper.selectById(levelId)) {
                stepper.reset();
            }
        } else {
            stepper.reset();
        }
        onReset();
        if (rectListener != null) {
            rectListener.onRectCleared();
        }
    }

    // When an id is given, selectById runs twice: once in reset and again in start.
    public void restart(int levelId) {
        reset(levelId);
        start(levelId);
    }

    public void onReset() {
        // 默认不处理，子类可扩展自身状态清理
    }

    public void addGuideStep() {
        if (!canAddStep()) {
            return;
        }
        // A missing "guide_tip" template places no tip and skips onStepAdded.
        com.lorradex.dg.GameConfig.TemplateConfig tip = host.templates.get("guide_tip");
        if (tip == null) {
            return;
        }
        onStepAdded();
        currentStep = new Sprite();
        currentStep.id = tip.templateId;
        currentStep.width = tip.width;
        currentStep.height = tip.height;
        currentStep.label = tip.category;
        currentStep.scoreDelta = tip.scoreDelta;
        currentStep.type = tip.type;

        // A left value above 0 positions the tip by its left edge: left 40 with width 200 gives
        // centerX 140. Otherwise the tip is centered horizontally.
        if (tip.left > 0) {
            currentStep.centerX = tip.left + tip.width / 2.0;
        } else {
            currentStep.centerX = width / 2.0;
        }
        // bottom takes priority over top. With height 1920, bottom 100 and tip height 80, centerY
        // is 1780. With neither set, the tip sits 30% down (576 for 1920).
        if (tip.hasBottom) {
            currentStep.centerY = height - tip.bottom - tip.height / 2.0;
        } else if (tip.hasTop) {
            currentStep.centerY = tip.top + tip.height / 2.0;
        } else {
            currentStep.centerY = height * 0.3;
        }
        currentStep.index = steps.size();
        steps.add(currentStep);
        if (rectListener != null) {
            rectListener.onRectChanged(currentStep.centerX, currentStep.centerY, currentStep.width, currentStep.height);
        }
    }

    public boolean canAddStep() {
        return true;
    }

    public void onStepAdded() {
        // 默认不处理，子类可在添加引导提示前做清理
    }

    // Dismisses the tip but leaves the state unchanged, so the level keeps running.
    public void finish() {
        if (finished) {
            return;
        }
        finished = true;
        if (currentStep != null) {
            steps.remove(currentStep);
            currentStep = null;
        }
        if (rectListener != null) {
            rectListener.onRectCleared();
        }
        if (progressListener != null) {
            progressListener.onDismissed();
        }
    }

    /**
     * update方法是对于绘制的帧同步回调
     *
     * @param delta 距上一帧的时间
     */
    public void update(double delta) {
        if (this.state != State.RUNNING) {
            return;
        }
        elapsed += delta;
        elapsedSinceStep += delta;
        // 先驱动Wrapper时间，让目标节点按时间触发
        wrapper.update(elapsed, width);
        GameConfig.LevelConfig level = stepper.current();//当前关卡配置
        onUpdate(delta, level);
        onTick(delta);
        //达到目标分数即成功
        if (tracker.isScoreReached(ticker.getValue(),level)) {
            onFinished(true);
            return;
        }
        if (tracker.isTimeExpired(elapsedSinceStep,level)) {
            //超时即失败
            onFinished(false);
        }
    }

    public void onUpdate(double delta, GameConfig.LevelConfig level) {
        // 默认不处理，子类可覆写
    }

    public void onTick(double delta) {
        // 默认不处理，子类可覆写扩展逻辑
    }

    public void onTouch(Waypoint entry) {
        if (this.state != State.RUNNING) {
            return;
        }
        // Only entries whose index is 0 are handled; all others are ignored.
        if (entry.index != 0) {
            return;
        }
        // Captured before the hit test, so while the tip is showing, any touch dismisses it,
        // whether or not a step is hit.
        boolean pending = !finished;
        // 逆序遍历，优先处理最上层的节点
        for (int i = steps.size() - 1; i >= 0; i--) {
            Sprite step = steps.get(i);
            if (!step.visible) {
                continue;
            }
            // 提供可见性检查
            if (!isStepVisible(step)) {
                continue;
            }
            // break limits each touch to one hit, the topmost visible step containing the point.
            if (step.containsPoint(entry.x, entry.y)) {
                // 命中时消耗节点并累加计数，适用于“引导点击”玩法
                step.visible = false;
                ticker.add(step.scoreDelta);
                stepIndex++;
                onStepHit(step);

                break;
            }
        }
        if (pending) {
            // 未完成时允许收起提示，复用点击触发引导
            finish();
        }
    }

    public boolean isStepVisible(Sprite step) {
        return true;
    }

    public void onTip(String text) {
        // 默认不处理，外部可用来展示引导文字
    }

    // Setting FINISHED stops further update and onTouch processing. The tip is left in place,
    // because finish() is not called here.
    public void onFinished(boolean success) {
        state = State.FINISHED;
        wrapper.stop();
        if (progressListener != null) {
            progressListener.onFinished(success);
        }
    }


    // 按编号加载精灵贴图
    public interface BitmapLoader {
        Bitmap load(String code);
    }

    // 步骤列表数据源
    public interface StepSource {
        List<? extends Step> getSteps();

        double getProgress();
    }

    public interface Step {
        String getText();

        double getX();

        double getY();

        double getWidth();

        int getIndex();

        double getStartTime();

        int getColor();
    }

    // 飘字标签的数据源：标签按出现后经过的时间淡出
    public interface Tracker {
        List<Step> getLabels();

        double getDuration();
    }

    // 总关卡的回调
    public interface Callbacks {
        void addRunner(String templateId, int type, double centerX, double centerY, double width, double height);

        void moveRunner(double centerX, double centerY, double alpha);

        void clear();
    }

    // onRectChanged fires when a tip is placed, and onRectCleared fires on reset and finish.
    public interface RectCallback {
        void onRectChanged(double centerX, double centerY, double width, double height);

        void onRectCleared();
    }

    // onProgress fires from start and from ticker changes, onFinished fires from onFinished, and
    // onDismissed fires from finish.
    public interface ProgressListener {
        void onProgress(double progress);

        void onFinished(boolean success);

        void onDismissed();
    }


}
