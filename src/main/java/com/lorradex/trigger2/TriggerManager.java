/*
 * Builds lookup tables of trigger events from a JSON array, keyed by event name, alias and id, and
 * routes page signals to them: sensor, state, timer, named and touch signals. For each trigger it
 * asks the page's script engine through checkCondition whether the engine takes it over. If so,
 * the event is dispatched or scheduled to the engine with a completion callback that holds its
 * targets weakly; if not, the trigger is bound to this manager and run, or handed the touch event,
 * directly. Both paths end in onTrigger or triggerWithParams, which honour the disabled and delay
 * settings, notify the observer, then resolve templates against page data and run each action.
 * parse creates the manager, the setters should be called before any signal is fired, and the
 * consumed flags carry state from one touch call to the next.
 */
package com.lorradex.trigger2;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.lorradex.action.ActionRunner;
import com.lorradex.action.EventBridge;
import com.lorradex.meta.ClassMeta;
import com.lorradex.gesture.GestureHelper;
import com.lorradex.runtime.ActionObserver;
import com.lorradex.render.ParamsEnricher;
import com.lorradex.task.DelayedTask;
import com.lorradex.template2.TemplateResolver;
import com.lorradex.timer.LoopTimer;
import com.lorradex.timer.SlideEvent;
import com.lorradex.timer.StateEvent;
import com.lorradex.timer.TapEvent;
import com.lorradex.timer.TouchEndEvent;
import com.lorradex.timer.TouchStartEvent;
import com.lorradex.timer.TriggerEvent;
import com.lorradex.view.BaseView;

/**
 * 触发器管理器
 * <p>
 * 查找表结构：
 * - byName: 事件名 → 该类型的所有触发器（1:N）
 * - byAlias: alias → 触发器列表
 * - byId: id → 单个触发器
 * <p>
 * 查找规则：
 * - getTriggers(name): 先按事件名查找，再按 alias 查找
 * - getGlobalTriggers(key): 仅按 alias 查找
 * </p>
 */
@ClassMeta(value = {0, 1, 774, 193})
public class TriggerManager implements TriggerListener {

    // Source of the script engine, page id, state keys, page data and view. It may be null when
    // the constructor is called directly, so every accessor checks it first.
    public BaseView page;

    // 触发器配置表
    public TriggerTable config;

    // 按事件名查找触发器（1:N）
    public Map<String, List<TriggerEvent>> triggersByName;
    // Alias map. In parse, a name's list is stored under the alias of the first event parsed with
    // that name, so the alias lookup and the name lookup return the same list object.
    public Map<String, List<TriggerEvent>> triggersByKey;


    // Bound to the main looper, so delayed action runs posted by onTrigger and triggerWithParams
    // execute on the main thread whatever thread fired the trigger.
    public Handler handler;

    // 回调接口
    public ActionObserver observer;
    // Handed to each TapEvent on the local path just before it processes a touch, so it must be
    // set before touches arrive to take effect.
    public EventCallback callback;

    // Optional. It receives lastEventInView and is passed to SlideEvent on the local slide path.
    public DataStore dataStore;

    /** 最后一个事件是否在当前视图窗口内 */
    public boolean lastEventInView = true;

    // These are fields, not locals, so each keeps its value across handleTouch calls until a
    // matching trigger overwrites it. For example, a tap reported consumed on ACTION_DOWN keeps
    // later MOVE events returning true until a tap trigger returns false.
    public boolean tapConsumed;
    public boolean longTapConsumed;
    public boolean slideConsumed;
    public boolean touchEndConsumed;

    /**
     * 统一手势识别器
     * <p>
     * 仅当页面启用手势时创建，在存在 tap/longTap/slide 触发器时使用。
     */
    public GestureHelper gestureHelper;

    // With a null config both lookup maps stay null, so getTriggers returns null and every fire
    // and timer method returns without doing anything.
    public TriggerManager(BaseView page, TriggerTable config) {
        this.handler = new Handler(Looper.getMainLooper());
        this.page = page;
        this.config = config;

        // 从 TriggerTable 提取查找表
        if (config != null) {
            // The manager shares the table's maps rather than copying them, so any later change to
            // config.byName or config.byAlias is visible to lookups here.
            this.triggersByName = config.byName;
            this.triggersByKey = config.byAlias;
        }

        // 页面启用手势时创建手势识别器
        if (page != null && page.isGestureEnabled() && gestureHelper == null) {
            // Created only for a page that exists and enables gestures; otherwise handleTouch
            // skips every gesture step and goes straight to the triggers.
            gestureHelper = new GestureHelper();
        }
    }

    // Read at the moment actions run, including inside delayed tasks, so an observer set after a
    // delayed trigger was posted still gets notified.
    public void setObserver(ActionObserver observer) {
        this.observer = observer;
    }

    public void setCallback(EventCallback callback) {
        this.callback = callback;
    }

    /**
     * 设置数据存储
     */
    public void setDataStore(DataStore dataStore) {
        // Must be set before setLastEventInView or slide touches for them to reach the store; a
        // null store is skipped.
        this.dataStore = dataStore;
    }

    /**
     * 获取脚本引擎（来自 ParamsEnricher）
     */
    public ScriptEngine getScriptEngine() {
        // Returns null when the page or its enricher is missing; isEventEnabled then reports false
        // and every trigger takes the local path.
        if (page != null && page.getEnricher() != null) {
            return page.getEnricher().getScriptEngine();
        }
        return null;
    }

    /**
     * 获取页面 ID（来自 ParamsEnricher）
     */
    private String getPageId() {
        // A null page id is passed as is to the engine calls that use it.
        if (page != null && page.getEnricher() != null) {
            return page.getEnricher().getPageId();
        }
        return null;
    }

    /**
     * 获取页面监听的 Key 集合
     */
    private Set<String> getStateKeys() {
        // Null when there is no page or enricher; fireWatchedKeys treats that the same as an empty
        // set.
        if (page != null && page.getEnricher() != null) {
            return page.getEnricher().getStateKeys();
        }
        return null;
    }

    /**
     * 判断当前事件（通过 alias 查找）是否由 ScriptEngine 全权接管
     *
     * @param trigger 事件实例
     * @return true 表示应交给 ScriptEngine 处理
     */
    private boolean isEventEnabled(TriggerEvent trigger) {
        // The engine decides ownership from the name and alias pair. A null trigger, a null name
        // or a missing engine all mean false, which sends the trigger down the local bind-and-run
        // path.
        if (trigger == null || trigger.getName() == null) return false;
        ScriptEngine engine = getScriptEngine();
        if (engine != null && engine.checkCondition(trigger.getName(), trigger.getAlias())) {
            return true;
        }
        return false;
    }

    /**
     * 委托给 ScriptEngine 执行事件
     *
     * @param trigger     事件实例
     * @param triggerArgs 传递给脚本的参数
     * @return ScriptEngine 的执行结果
     */
    private boolean dispatchEvent(TriggerEvent trigger, Object... triggerArgs) {
        // Without an engine nothing is sent and false is returned, which handleTouch stores as not
        // consumed.
        ScriptEngine engine = getScriptEngine();
        if (engine == null) return false;
        // Timer states the engine's timers send come back to this page through the bridge.
        EventBridge.instance.register(EventBridge.targetOf(page), this);

        // 从 actionConfig 的 paramsBuilder 提取参数
        Map<String, Object> actionParams = null;
        // Action params come from the config's params builder and stay null when there is no
        // config or no builder.
        ActionConfig actionConfig = trigger.getActionConfig();
        if (actionConfig != null && actionConfig.getParamsBuilder() != null) {
            actionParams = actionConfig.getParamsBuilder().getParams();
        }
        // args is added only for a non-empty argument list. handleTouch passes the MotionEvent, so
        // the engine sees a one-element array, while fireTimerEvents passes nothing and no args
        // key is set.
        Map<String, Object> contextParams = new HashMap<>();
        if (triggerArgs != null && triggerArgs.length > 0) {
            contextParams.put("args", triggerArgs);
        }
        if (page != null){
            contextParams.put("viewAttachTime", page.getAttachTime());
            contextParams.put("view",page.getView());
        }
        // Always included, so the engine sees the value last passed to setLastEventInView, or true
        // by default.
        contextParams.put("lastEventInView", lastEventInView);
        contextParams.put("eventMonitor", trigger);
        final String name = trigger.getName();
        // The trigger's hashCode identifies this instance to the engine. The timer methods pass
        // the same value, so their progress, flag and timer calls address the same engine-side
        // event. The returned boolean becomes the consumed flag in handleTouch.
        return engine.executeEvent(
                getPageId(),
                name,
                trigger.hashCode(),
                actionParams,
                contextParams,
                new WeakCompletion(this, page, trigger));
    }

    // Completion sent to the engine. Weak references keep a pending callback from holding the
    // manager, page or trigger alive, and if any of them has been collected the completion is
    // dropped without running actions.
    @ClassMeta(value = {0, 1, 774, 765})
    private static class WeakCompletion implements CompletionCallback {
        public final WeakReference<TriggerManager> managerRef;
        public final WeakReference<BaseView> pageRef;
        public final WeakReference<TriggerEvent> eventRef;

        public WeakCompletion(TriggerManager manager, BaseView page, TriggerEvent trigger) {
            this.managerRef = new WeakReference<>(manager);
            this.pageRef = new WeakReference<>(page);
            this.eventRef = new WeakReference<>(trigger);
        }

        @Override
        public void onComplete() {
            // The action config is read again at completion time rather than captured at dispatch,
            // and actions run only when both the config and its action list are non-null.
            TriggerManager manager = managerRef.get();
            BaseView page = pageRef.get();
            TriggerEvent trigger = eventRef.get();
            if (manager == null || page == null || trigger == null) return;

            ActionConfig actionConfig = trigger.getActionConfig();
            List<ActionConfig.ActionParamsBuilder> actions =
                    actionConfig == null ? null : actionConfig.getActions();
            if (actionConfig != null && actions != null) {
                manager.onTrigger(page, trigger.getName(), actions, actionConfig);
            }
        }

        @Override
        public void onComplete(Map<String, Object> params) {
            TriggerManager manager = managerRef.get();
            BaseView page = pageRef.get();
            TriggerEvent trigger = eventRef.get();
            if (manager == null || page == null || trigger == null) return;

            ActionConfig actionConfig = trigger.getActionConfig();
            List<ActionConfig.ActionParamsBuilder> actions =
                    actionConfig == null ? null : actionConfig.getActions();
            if (actionConfig != null && actions != null) {
                // Non-empty engine params go to triggerWithParams, where they are merged over page
                // data for placeholder resolution. A null or empty map takes the plain onTrigger
                // path.
                if (params != null && !params.isEmpty()) {
                    manager.triggerWithParams(page, trigger.getName(), actions, actionConfig, params);
                } else {
                    manager.onTrigger(page, trigger.getName(), actions, actionConfig);
                }
            }
        }
    }

    /**
     * 通过 ScriptEngine.scheduleEvent 调度执行，同一事件只调度一次
     */
    private void dispatchOnce(TriggerEvent trigger) {
        // activeEvents is backed by an IdentityHashMap, so duplicates are detected per instance:
        // two distinct triggers that compare equal are both scheduled. The trigger is added before
        // scheduleEvent is called, so it counts as scheduled from that point on.
        ScriptEngine engine = getScriptEngine();
        if (engine == null || trigger == null) return;
        if (!activeEvents.add(trigger)) return;
        engine.scheduleEvent(
                getPageId(),
                trigger.getName(),
                trigger.getAlias(),
                trigger.getArgs(),
                new WeakCompletion(this, page, trigger));
    }

    /**
     * 调度所有由 ScriptEngine 接管的触发器（timer 除外）
     */
    public void fireAllEvents() {
        // Timers are skipped here because fireTimerEvents dispatches them itself. Triggers the
        // engine does not own are neither scheduled nor run by this method.
        if (config == null) return;
        Map<String, List<TriggerEvent>> byName = config.byName;
        if (byName == null || byName.isEmpty()) return;

        for (List<TriggerEvent> list : byName.values()) {
            if (list == null) continue;
            for (TriggerEvent trigger : list) {
                if (trigger == null) continue;
                if ("timer".equals(trigger.getName())) continue;

                if (isEventEnabled(trigger)) {
                    dispatchOnce(trigger);
                }
            }
        }
    }

    /**
     * 设置最后一个事件是否在当前视图内，并同步到 dataStore
     *
     * @param inView 是否在当前视图内
     */
    public void setLastEventInView(boolean inView) {
        // The new value also goes into the context of every later dispatchEvent call.
        this.lastEventInView = inView;
        if (dataStore != null){
            dataStore.put("lastEventInView", inView);
        }
    }
    /**
     * 触发摇一摇事件
     */
    public void fireShake() {
        // Shake triggers are never offered to the engine. bind hands this manager, a
        // TriggerListener, to each trigger before it runs.
        List<TriggerEvent> triggers = getTriggers("shake");
        if (triggers == null || triggers.isEmpty()) return;

        for (TriggerEvent trigger : triggers) {
            if (trigger == null) continue;
            trigger.bind(this);
            trigger.run();
        }
    }

    /**
     * 触发扭动事件
     */
    public void fireTwist() {
        // Handled the same way as shake: always local, bound, then run.
        List<TriggerEvent> triggers = getTriggers("twist");
        if (triggers == null || triggers.isEmpty()) return;

        for (TriggerEvent trigger : triggers) {
            if (trigger == null) continue;
            trigger.bind(this);
            trigger.run();
        }
    }

    /**
     * 触发条件状态事件
     */
    public void fireStateEvents() {
        // Goes through every list in byName and runs only StateEvent instances, whatever name they
        // were stored under.
        if (config == null) return;
        // 遍历所有状态事件并运行
        for (Map.Entry<String, List<TriggerEvent>> entry : config.byName.entrySet()) {
            if (entry == null) continue;
            List<TriggerEvent> triggers = entry.getValue();
            if (triggers == null || triggers.isEmpty()) continue;
            for (TriggerEvent trigger : triggers) {
                if (trigger instanceof StateEvent) {
                    trigger.bind(this);
                    trigger.run();
                }
            }
        }
    }

    /**
     * 触发动画状态事件
     */
    public void fireAnimateState() {
        // Engine-owned triggers are scheduled at most once per instance through dispatchOnce,
        // while local ones are bound and run again on every call.
        List<TriggerEvent> triggers = getTriggers("animateState");
        if (triggers == null || triggers.isEmpty()) return;

        for (TriggerEvent trigger : triggers) {
            if (trigger == null) continue;
            if (isEventEnabled(trigger)) {
                dispatchOnce(trigger);
            } else {
                trigger.bind(this);
                trigger.run();
            }
        }
    }

    /**
     * 调度页面监听的 Key 对应的触发器（来自 ParamsEnricher.getStateKeys()）
     */
    public void fireWatchedKeys() {
        // Each watched key is looked up with getTriggers, so it matches an event name first and an
        // alias second. Only engine-owned triggers are scheduled; the rest are left alone.
        Set<String> stateKeys = getStateKeys();
        if (stateKeys == null || stateKeys.isEmpty()) return;

        for (String key : stateKeys) {
            List<TriggerEvent> triggers = getTriggers(key);
            if (triggers == null || triggers.isEmpty()) continue;

            for (TriggerEvent trigger : triggers) {
                if (isEventEnabled(trigger)) {
                    dispatchOnce(trigger);
                }
            }
        }
    }

    /**
     * 触发定时器状态事件
     */
    public void fireTimerState() {
        // Always local: each trigger is bound and run with no engine check.
        List<TriggerEvent> triggers = getTriggers("timerState");
        if (triggers == null || triggers.isEmpty()) return;

        for (TriggerEvent trigger : triggers) {
            if (trigger == null) continue;
            trigger.bind(this);
            trigger.run();
        }
    }

    /**
     * 启动所有定时器事件
     */
    public void fireTimerEvents() {
        // Engine-owned timers go through dispatchEvent rather than dispatchOnce, so each call
        // sends them again. Local timers are bound and run.
        List<TriggerEvent> list = getTriggers("timer");
        if (list!=null){
            String.valueOf(list.size());
        }
        if (list == null || list.isEmpty()) return;

        for (TriggerEvent trigger : list) {
            if (trigger == null) continue;
            if (isEventEnabled(trigger)){
                dispatchEvent(trigger);
            }else {
                trigger.bind(this);
                trigger.run();
            }
        }
    }

    // ========== 以下定时器方法：由 ScriptEngine 接管的定时器交给 ScriptEngine，否则直接操作 LoopTimer ==========

    /**
     * 传递进度给所有定时器
     */
    public void fireTimerProgress(int progress) {
        // The engine receives the raw progress value, but a local LoopTimer only learns
        // visibility. For example, progress 0 gives INVISIBLE and progress 1 gives VISIBLE.
        List<TriggerEvent> list = getTriggers("timer");
        if (list == null || list.isEmpty()) return;
        ScriptEngine engine = getScriptEngine();
        String pageId = getPageId();
        for (TriggerEvent trigger : list) {
            if (trigger == null) continue;
            if (engine != null && isEventEnabled(trigger)) {
                engine.setProgress(pageId, trigger.getName(), trigger.hashCode(), progress);
            } else if (trigger instanceof LoopTimer) {
                // The progress is how much of the page shows; any part of it counts as visible.
                ((LoopTimer) trigger).onVisibilityChanged(progress > 0 ? View.VISIBLE : View.INVISIBLE);
            }
        }
    }

    /**
     * 传递布尔标志给所有定时器
     */
    public void fireTimerFlag(boolean isFocus) {
        // Engine-owned timers get the flag through setFlag, and local LoopTimers get it as a focus
        // change.
        List<TriggerEvent> list = getTriggers("timer");
        if (list == null || list.isEmpty()) return;
        ScriptEngine engine = getScriptEngine();
        String pageId = getPageId();
        for (TriggerEvent trigger : list) {
            if (trigger == null) continue;
            if (engine != null && isEventEnabled(trigger)) {
                engine.setFlag(pageId, trigger.getName(), trigger.hashCode(), isFocus);
            } else if (trigger instanceof LoopTimer) {
                ((LoopTimer) trigger).onFocusChanged(isFocus);
            }
        }
    }

    /**
     * 按 key 精确开始定时器
     */
    public void fireTimerWithText(String viewId) {
        // A null viewId becomes "", so it matches only local timers whose key is "", since
        // TextUtils.equals("", null) is false. Every engine-owned timer receives the key and is
        // left to filter it, while local timers are filtered here.
        List<TriggerEvent> list = getTriggers("timer");
        if (list == null || list.isEmpty()) return;
        if (viewId == null) {viewId = "";}
        ScriptEngine engine = getScriptEngine();
        String pageId = getPageId();
        for (TriggerEvent trigger : list) {
            if (trigger == null) continue;
            if (engine != null && isEventEnabled(trigger)) {
                engine.setText(pageId, trigger.getName(), trigger.hashCode(), viewId);
            } else if (trigger instanceof LoopTimer) {
                LoopTimer timer = (LoopTimer) trigger;
                if (TextUtils.equals(viewId, timer.getTimerKey())){
                    timer.start();
                }
            }
        }
    }

    /**
     * 按 key 精确停止定时器
     */
    public void stopTimerWithText(String viewId) {
        // Same key matching as fireTimerWithText: engine-owned timers get stopTimer with the key,
        // and a local LoopTimer stops only when its key equals viewId.
        List<TriggerEvent> list = getTriggers("timer");
        if (list == null || list.isEmpty()) return;
        if (viewId == null) {viewId = "";}
        ScriptEngine engine = getScriptEngine();
        String pageId = getPageId();
        for (TriggerEvent trigger : list) {
            if (trigger == null) continue;
            if (engine != null && isEventEnabled(trigger)) {
                engine.stopTimer(pageId, trigger.getName(), trigger.hashCode(), viewId);
            } else if (trigger instanceof LoopTimer) {
                LoopTimer timer = (LoopTimer) trigger;
                if (TextUtils.equals(viewId, timer.getTimerKey())){
                    timer.stop();
                }
            }
        }
    }

    /**
     * 按 key 处理定时器；由 ScriptEngine 接管时委托给 clearTimer。
     */
    public void clearTimerWithText(String viewId) {
        // Engine-owned timers get clearTimer. On the local path a LoopTimer whose key equals
        // viewId has resume called on it.
        List<TriggerEvent> list = getTriggers("timer");
        if (list == null || list.isEmpty()) return;
        if (viewId == null) {viewId = "";}
        ScriptEngine engine = getScriptEngine();
        String pageId = getPageId();
        for (TriggerEvent trigger : list) {
            if (trigger == null) continue;
            if (engine != null && isEventEnabled(trigger)) {
                engine.clearTimer(pageId, trigger.getName(), trigger.hashCode(), viewId);
            } else if (trigger instanceof LoopTimer) {
                LoopTimer timer = (LoopTimer) trigger;
                if (TextUtils.equals(viewId, timer.getTimerKey())){
                    timer.resume();
                }
            }
        }
    }
    /**
     * 按 key 处理定时器；由 ScriptEngine 接管时委托给 pauseTimer。
     */
    public void pauseTimerWithText(String viewId) {
        // Engine-owned timers get pauseTimer, and a local LoopTimer pauses only when its key
        // equals viewId.
        List<TriggerEvent> list = getTriggers("timer");
        if (list == null || list.isEmpty()) return;
        if (viewId == null) {viewId = "";}
        ScriptEngine engine = getScriptEngine();
        String pageId = getPageId();
        for (TriggerEvent trigger : list) {
            if (trigger == null) continue;
            if (engine != null && isEventEnabled(trigger)) {
                engine.pauseTimer(pageId, trigger.getName(), trigger.hashCode(), viewId);
            } else if (trigger instanceof LoopTimer) {
                LoopTimer timer = (LoopTimer) trigger;
                if (TextUtils.equals(viewId, timer.getTimerKey())){
                    timer.pause();
                }
            }
        }
    }

    /**
     * 处理触摸事件
     */
    public boolean handleTouch(MotionEvent event) {
        // touchStart / touchEnd 走独立分支
        List<TriggerEvent> touchStartTriggers = getTriggers("touchStart");
        // touchStart triggers see every MotionEvent before any other handling, and their results
        // are discarded, so they never affect the return value.
        if (touchStartTriggers != null && !touchStartTriggers.isEmpty()) {
            for (TriggerEvent trigger : touchStartTriggers) {
                if (trigger instanceof TouchStartEvent) {
                    if (isEventEnabled(trigger)) {
                        dispatchEvent(trigger, event);
                    } else {
                        trigger.bind(this);
                        trigger.onTouch(event);
                    }
                }
            }
        }

        // All four lists are fetched once up front and reused by the later branches.
        List<TriggerEvent> touchEndTriggers = getTriggers("touchEnd");
        List<TriggerEvent> tapTriggers = getTriggers("tap");
        List<TriggerEvent> longTapTriggers = getTriggers("longTap");
        List<TriggerEvent> slideTriggers = getTriggers("slide");
        // Each touchEnd trigger overwrites touchEndConsumed, so when there are several, the flag
        // holds the result of the last one.
        if (touchEndTriggers != null && !touchEndTriggers.isEmpty()) {
            for (TriggerEvent trigger : touchEndTriggers) {
                if (trigger instanceof TouchEndEvent) {
                    if (isEventEnabled(trigger)) {
                        touchEndConsumed = dispatchEvent(trigger, event);
                    } else {
                        trigger.bind(this);
                        touchEndConsumed = trigger.onTouch(event);
                    }
                }
            }
        }
        // With no tap, slide or longTap triggers, the touchEnd result is the whole answer and the
        // gesture helper is never used.
        if ((tapTriggers == null || tapTriggers.isEmpty())
                && (slideTriggers == null || slideTriggers.isEmpty())
                && (longTapTriggers == null || longTapTriggers.isEmpty())) {
            return touchEndConsumed;
        }
        // touchEnd 已处理，跳过后续手势事件
        if (touchEndConsumed && event.getAction() == MotionEvent.ACTION_UP) {
            return true;
        }

        // tap/longTap/slide：先交给手势识别器
        if (gestureHelper != null) {
            // When the helper claims the event, false is returned before any tap, longTap or slide
            // trigger sees it. Otherwise the helper processes the event before the triggers do.
            if (gestureHelper.consumes(event)) return false;
            gestureHelper.handle(page, event);
        }

        // On the local path the callback is handed to each TapEvent before bind, so a callback
        // replaced between touches takes effect on the next event.
        if (tapTriggers != null && !tapTriggers.isEmpty()) {
            for (TriggerEvent trigger : tapTriggers) {
                if (trigger instanceof TapEvent) {
                    if (isEventEnabled(trigger)) {
                        tapConsumed = dispatchEvent(trigger, event);
                    } else {
                        ((TapEvent) trigger).setCallback(callback);
                        trigger.bind(this);
                        tapConsumed = trigger.onTouch(event);
                    }
                }
            }
        }

        // longTap is handled only when the engine owns it; there is no local path and no type
        // check.
        if (longTapTriggers != null && !longTapTriggers.isEmpty()) {
            for (TriggerEvent trigger : longTapTriggers) {
                if (isEventEnabled(trigger)) {
                    longTapConsumed = dispatchEvent(trigger, event);
                }
            }
        }

        // ACTION_UP / ACTION_CANCEL 且 tap/longTap 任一已消费 → 重置手势并返回 true
        if ((event.getAction() == MotionEvent.ACTION_UP
                || event.getAction() == MotionEvent.ACTION_CANCEL)
                && (tapConsumed || longTapConsumed)) {
            // Returning here on UP or CANCEL means slide triggers are not fed this event.
            if (gestureHelper != null) gestureHelper.reset();
            return true;
        }

        // slide 识别
        if (slideTriggers != null && !slideTriggers.isEmpty()) {
            // On the local path each SlideEvent receives the current dataStore, which may be null,
            // before handling the event.
            for (TriggerEvent trigger : slideTriggers) {
                if (trigger instanceof SlideEvent) {
                    if (isEventEnabled(trigger)) {
                        slideConsumed = dispatchEvent(trigger, event);
                    } else {
                        ((SlideEvent) trigger).setDataStore(dataStore);
                        trigger.bind(this);
                        slideConsumed = trigger.onTouch(event);
                    }
                }
            }
        }
        // UP/CANCEL 时：slide 已消费则重置手势并返回 true
        if (event.getAction() == MotionEvent.ACTION_UP
                || event.getAction() == MotionEvent.ACTION_CANCEL) {
            // A consumed slide resets the helper. end is reached only when nothing consumed this
            // UP or CANCEL event.
            if (slideConsumed) {
                if (gestureHelper != null) gestureHelper.reset();
                return true;
            }
            // 否则通知 GestureHelper 手势结束
            if (gestureHelper != null) {
                gestureHelper.end(page);
            }
        }

        // For any other action, a flag left true by an earlier event still claims this one.
        if (tapConsumed || slideConsumed || longTapConsumed) {
            return true;
        }

        return false;
    }

    // 执行 actions
    private void runActions(String eventName, List<ActionConfig.ActionParamsBuilder> actions) {
        // Same as runActionsWithParams with no extra params, so placeholders see only the page
        // data as the enricher returns it.
        runActionsWithParams(eventName, actions, null);
    }

    // 执行 actions（带额外运行时参数）
    private void runActionsWithParams(String eventName, List<ActionConfig.ActionParamsBuilder> actions, Map<String, Object> extraParams) {
        // Params are rebuilt inside the loop from a fresh read of page data, so data an earlier
        // action in the list changes is seen by later ones.
        if (actions == null || actions.isEmpty()) return;
        for (ActionConfig.ActionParamsBuilder builder : actions) {
            if (builder == null) continue;
            JSONObject data = buildParams(extraParams);
            // resolveAction always returns a new builder or a copy with a new params map, so
            // removing exec_condition below never alters the configured action.
            ActionConfig.ActionParamsBuilder resolved = resolveAction(builder, data);
            // exec_condition 不成立时跳过该 action
            if (!checkExecCondition(resolved)) continue;
            // The runner may return null, and then the action is skipped. A created runner always
            // gets execute followed by finish.
            ActionRunner action = ActionRunner.instance.create(page, eventName, resolved);
            if (action != null) action.execute();
            if (action != null) action.finish();
        }
    }

    /**
     * 从 action params 中取出并移除 exec_condition 字段：无此字段返回 true；
     * 有则仅当其值解析为 true 时返回 true。
     */
    private boolean checkExecCondition(ActionConfig.ActionParamsBuilder builder) {
        // The field is removed so the action never sees it as a param. parseBoolean ignores case:
        // "true" or "TRUE" runs the action, while "yes", 1 or a null value skips it.
        if (builder == null) return false;
        Map<String, Object> params = builder.getParams();
        if (params == null || !params.containsKey("exec_condition")) return true;
        Object raw = params.remove("exec_condition");
        if (raw == null) return false;
        return Boolean.parseBoolean(String.valueOf(raw));
    }

    /**
     * 从当前页面数据构建 name → value JSON，供 placeholder 解析使用
     */
    private JSONObject buildParams(Map<String, Object> extraParams) {
        // Page data goes in first and extra params overwrite matching keys; page {"a":1} with
        // extras {"a":2} gives a=2. On Android, putting a null value removes the key, so a null
        // extra hides that page value.
        JSONObject params = new JSONObject();
        try {
            // 收集页面数据
            JSONObject pageData = page == null ? null : page.getData();
            if (pageData != null) {
                Iterator<String> keys = pageData.keys();
                while (keys.hasNext()) {
                    String name = keys.next();
                    params.put(name, pageData.opt(name));
                }
            }
            // 合并额外运行时参数
            if (extraParams != null) {
                for (Map.Entry<String, Object> entry : extraParams.entrySet()) {
                    if (entry.getKey() != null) params.put(entry.getKey(), entry.getValue());
                }
            }
        } catch (JSONException ignore) {
        }
        // 交给 ParamsEnricher 处理
        ParamsEnricher enricher = page == null ? null : page.getEnricher();
        if (enricher != null) {
            // When an enricher exists, its result replaces the assembled object entirely.
            return enricher.enrich(params);
        }
        return params;
    }

    /**
     * 有模板且解析成功时：用模板替换参数后重新解析；否则：复制一份并解析参数值中的模板
     */
    private ActionConfig.ActionParamsBuilder resolveAction(ActionConfig.ActionParamsBuilder builder, JSONObject data) {
        // The template path applies only when the template contains "${". The resolved text is
        // parsed with ActionFactory, and a null parse result falls back to the copy path below.
        String template = builder.getTemplate();
        if (!TextUtils.isEmpty(template) && template.contains("${")) {
            ActionConfig.ActionParamsBuilder resolved = ActionFactory.create(TemplateResolver.resolveTemplate(template, data), null);
            if (resolved != null) {
                resolved.setTag(builder.getTag());
                return resolved;
            }
        }
        // 复制一份，不修改原对象
        ActionConfig.ActionParamsBuilder copy = new ActionConfig.ActionParamsBuilder();
        copy.setName(builder.getName());
        copy.setType(builder.getType());
        copy.setExtra(builder.getExtra());
        copy.setTemplate(builder.getTemplate());
        copy.setTag(builder.getTag());
        // 优先使用 rawParams，逐项解析字符串参数中的模板
        Map<String, Object> raw = builder.getRawParams();
        // Raw params are preferred, so templates are resolved from the unresolved originals on
        // every run rather than from values a previous run already substituted. Only String values
        // are resolved; other values are stored unchanged.
        Map<String, Object> params = raw != null ? raw : builder.getParams();
        if (params != null) {
            Map<String, Object> resolved = new HashMap<>(params.size());
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                Object val = entry.getValue();
                if (val instanceof String) {
                    resolved.put(entry.getKey(), TemplateResolver.resolveTemplate((String) val, data));
                } else {
                    resolved.put(entry.getKey(), val);
                }
            }
            copy.setParams(resolved);
        }
        // The raw map is copied into a new HashMap, a shallow copy, so later edits to the copy's
        // map do not reach the original builder's map.
        copy.setRawParams(raw != null ? new HashMap<>(raw) : null);
        return copy;
    }

    /**
     * 获取指定名称的触发器列表（可能有多个）
     *
     * @param name 事件名
     * @return 同名触发器列表，待执行。找不到返回 null
     */
    public List<TriggerEvent> getTriggers(String name) {
        // The name is tried before the alias; an alias equal to some event's name is therefore
        // shadowed by that name's list. The returned list is the live stored list, not a copy.
        if ((triggersByName == null || triggersByName.isEmpty())
                && (triggersByKey == null || triggersByKey.isEmpty())) return null;
        if (TextUtils.isEmpty(name)) return null;

        if (triggersByName != null && triggersByName.containsKey(name)) {
            return triggersByName.get(name);
        }
        if (triggersByKey != null && triggersByKey.containsKey(name)) {
            return triggersByKey.get(name);
        }
        return null;
    }

    /**
     * 按 key 查找全局触发器列表
     *
     * @param key 触发器 key
     * @return 触发器列表，找不到返回 null
     */
    public List<TriggerEvent> getGlobalTriggers(String key) {
        // Aliases only, so an event can be fired by fireNamedEvent only through its alias, never
        // through its name.
        if (triggersByKey == null || triggersByKey.isEmpty()) return null;
        if (TextUtils.isEmpty(key)) return null;

        if (triggersByKey != null && triggersByKey.containsKey(key)) {
            return triggersByKey.get(key);
        }
        return null;
    }

    /**
     * 执行指定 key 的全局事件
     *
     * @param key           事件 key
     * @param triggerArgs   传递给触发器的额外数据
     */
    public void fireNamedEvent(String key, Object... triggerArgs) {
        // The same argument array goes to the engine as "args" and to trigger.run on the local
        // path.
        List<TriggerEvent> list = getGlobalTriggers(key);
        if (list != null && !list.isEmpty()) {
            for (TriggerEvent trigger : list) {
                if (isEventEnabled(trigger)) {
                    dispatchEvent(trigger, triggerArgs);
                } else {
                    trigger.bind(this);
                    trigger.run(triggerArgs);
                }
            }
        }
    }

    /**
     * 返回按事件名索引的触发器表
     *
     * @return 以事件 name 为 key 的触发器列表 map
     */
    public Map<String, List<TriggerEvent>> getTriggersByName() {
        // Returns the live map shared with config.byName.
        return triggersByName;
    }

    // ===== TriggerListener 实现 =====
    /** 已调度过的事件（防重复 schedule） */
    public final Set<TriggerEvent> activeEvents = Collections.newSetFromMap(new IdentityHashMap<>());

    @Override
    public void onTrigger(BaseView page, String name, List<ActionConfig.ActionParamsBuilder> actions, ActionConfig actionConfig) {
        // A disabled config ends here, before the observer is notified.
        if (actionConfig.isDisabled()) return;

        int delay = actionConfig.getDelay();
        // A positive delay, in milliseconds, posts one DelayedTask that notifies the observer and
        // runs the actions when it fires. The return prevents a second immediate run; a delay of
        // zero or less runs synchronously on the calling thread.
        if (delay > 0) {
            handler.postDelayed(new DelayedTask(new Runnable() {
                @Override
                public void run() {
                    if (observer != null) {
                        observer.notifyRun(page, name, actions);
                    }
                    runActions(name, actions);
                }
            }), delay);
            return;
        }

        if (observer != null) {
            observer.notifyRun(page, name, actions);
        }

        runActions(name, actions);
    }

    /**
     * 带额外运行时参数触发
     */
    public void triggerWithParams(BaseView view, String name, List<ActionConfig.ActionParamsBuilder> actions, ActionConfig actionConfig, Map<String, Object> extraParams) {
        // Null or empty extras behave exactly like onTrigger. Otherwise this mirrors onTrigger's
        // disabled, delay and observer handling but merges the extras into placeholder data.
        if (extraParams == null || extraParams.isEmpty()) {
            onTrigger(view, name, actions, actionConfig);
            return;
        }

        if (actionConfig.isDisabled()) return;

        int delay = actionConfig.getDelay();
        if (delay > 0) {
            handler.postDelayed(new DelayedTask(new Runnable() {
                @Override
                public void run() {
                    if (observer != null) {
                        observer.notifyRun(view, name, actions);
                    }
                    runActionsWithParams(name, actions, extraParams);
                }
            }), delay);
            return;
        }

        if (observer != null) {
            observer.notifyRun(view, name, actions);
        }

        runActionsWithParams(name, actions, extraParams);
    }

    /**
     * 初始化并返回 TriggerManager
     **/
    public static TriggerManager parse(BaseView view, String jsonData) {
        // A null view or empty text returns null, and so does malformed JSON or JSON that is not
        // an array, because the JSONException is swallowed.
        if (view == null || TextUtils.isEmpty(jsonData)) return null;

        try {
            JSONArray array = new JSONArray(jsonData);

            // An empty array also returns null, so callers get no manager rather than an empty
            // one. An array whose elements are all skipped still yields a manager with empty
            // tables.
            if (array.length() <= 0) return null;

            Map<String, List<TriggerEvent>> byName = new HashMap<>();
            Map<String, TriggerEvent> byId = new HashMap<>();
            Map<String, List<TriggerEvent>> byAlias = new HashMap<>();
            TriggerTable config = new TriggerTable(byName, byId, byAlias);

            for (int i = 0; i < array.length(); i++) {

                JSONObject element = array.optJSONObject(i);
                if (element == null) continue;

                // Elements that are not objects, or that the factory rejects, are skipped. An id
                // seen twice keeps the later event in byId.
                TriggerEvent event = TriggerEvent.EventFactory.create(view.getView().getContext(), view, element, view.getData());
                if (event == null) continue;

                // 按事件名批量存储（1:N）
                if (config.byName.containsKey(event.getName())) {
                    List<TriggerEvent> list = config.byName.get(event.getName());
                    if (list == null) {
                        list = new ArrayList<>();
                        list.add(event);
                        config.byName.put(event.getName(), list);
                        config.byAlias.put(event.getAlias(), list);
                    } else {
                        list.add(event);
                    }
                } else {
                    List<TriggerEvent> list = new ArrayList<>();
                    list.add(event);
                    config.byName.put(event.getName(), list);
                    config.byAlias.put(event.getAlias(), list);
                }
                // 按 id 单条存储（精确查找）
                config.byId.put(event.getId(), event);
            }
            return new TriggerManager(view, config);
        } catch (JSONException ignore) {
        }
        return null;
    }

    // 触发器配置表
    @ClassMeta(value = {0, 1, 774, 855})
    public static class TriggerTable {
        // The maps are stored as given without copying, and the manager's triggersByName and
        // triggersByKey are these same objects.
        public Map<String, List<TriggerEvent>> byName;
        public Map<String, TriggerEvent> byId;
        public Map<String, List<TriggerEvent>> byAlias;

        public TriggerTable(Map<String, List<TriggerEvent>> byName,
                            Map<String, TriggerEvent> byId,
                            Map<String, List<TriggerEvent>> byAlias) {
            this.byName = byName;
            this.byId = byId;
            this.byAlias = byAlias;
        }
    }

}
