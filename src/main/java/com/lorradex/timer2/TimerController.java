/*
 * Runs timers for each widget, driven by messages on the main looper. handle() creates or reuses a
 * TimerState keyed by target and widget id, applies the params, then either starts it or arms it
 * to wait for the view to become visible or for an event. A plain timer fires the callback after
 * each duration until its loops run out; a tween timer steps a value between two bounds and sends
 * each step through the bridge. Focus, visibility, app state and suspend set pause reasons, and
 * the timer pauses while any reason is set. cancel() keeps a plain timer's remaining loops so a
 * later handle() continues from them.
 */
package com.lorradex.timer2;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.View;

import com.lorradex.meta.ClassMeta;
import com.lorradex.util.IntParser;
import com.lorradex.action.ActionListener;
import com.lorradex.action.ActionProvider;
import com.lorradex.action.EventBridge;
import com.lorradex.action.KeyUtils;
import com.lorradex.timer.LoopTimer;
import com.lorradex.trigger2.Callback;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

@ClassMeta(values = {0, 1, 789, 8})
public class TimerController implements ActionProvider, ActionListener {
    public final EventBridge bridge;
    // Used only to move app state changes onto the main thread; each timer's own messages go
    // through its TimerHandler instead.
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    // Message codes. Each timer has its own handler, so removeMessages with one of these codes
    // only affects that timer.
    private static final int MSG_TICK = 2001;
    private static final int MSG_TWEEN = 2002;
    // Live timers keyed by KeyUtils.buildKey(target, widgetId); the handler callbacks look timers
    // up here by the same key.
    public final Map<String, TimerState> timers = new HashMap<>();
    // Remaining loop counts kept by cancel(), consumed once by the next handle() for the same key;
    // 0 means the timer had already completed.
    public final Map<String, Integer> savedLoops = new HashMap<>();

    public TimerController(EventBridge bridge) {
        this.bridge = bridge;
    }

    @Override
    public boolean acceptsScenario(String action) {
        return "timer".equals(action);
    }

    @Override
    public boolean handle(String target, String action, int widgetId, Map<String, Object> params, Map<String, Object> bindArgs, Callback callback) {
        String key = KeyUtils.buildKey(target, widgetId);
        TimerState state = timers.get(key);
        boolean existing = state != null;
        if (state == null) {
            state = new TimerState();
            state.handler = new TimerHandler(this, key);
            timers.put(key, state);
        }
        state.callback = callback;
        state.target = target;
        // A missing or wrongly typed entry leaves the earlier weak reference in place rather than
        // clearing it.
        View view = extractView(bindArgs);
        if (view != null) {
            state.viewRef = new WeakReference<>(view);
        }
        LoopTimer monitor = extractMonitor(bindArgs);
        if (monitor != null) {
            state.monitorRef = new WeakReference<>(monitor);
        }
        // A running timer is left alone so a repeated handle() does not restart it or reset its
        // loop count.
        if (existing && state.running && !state.stopped) {
            return true;
        }
        applyConfig(state, params);
        // A completed or stopped timer is cleared so it can start again with the new config.
        state.running = false;
        state.stopped = false;
        // A saved count takes priority over the start condition, so a timer cancelled mid-run
        // resumes at once even when it would otherwise wait.
        if (restoreSaved(key, state)) {
            return true;
        }
        // Here finished means armed and waiting: onVisibilityChanged starts the timer for
        // condition 1 and onEvent for condition 2, both only while finished is set.
        if (state.condition == 1) {
            if (view == null || view.getVisibility() != View.VISIBLE) {
                state.finished = true;
                return true;
            }
        } else if (state.condition == 2) {
            state.finished = true;
            return true;
        }
        startTimer(key, state);
        return true;
    }

    // Returns true when a saved count was consumed. A saved 0 leaves the timer running and
    // stopped, so it looks already completed and does not fire again. Any other count is used as
    // remainingLoops, since startTimer does not reset it; for example, a 5-loop timer cancelled
    // after 2 firings resumes with 3.
    private boolean restoreSaved(String key, TimerState state) {
        Integer saved = savedLoops.remove(key);
        if (saved == null) {
            return false;
        }
        state.remainingLoops = saved;
        if (saved == 0) {
            state.running = true;
            state.stopped = true;
            return true;
        }
        startTimer(key, state);
        return true;
    }

    private void saveRemaining(String key, TimerState state) {
        if (state != null && state.running && !state.isTween) {
            // A stopped timer saves 0, so restoreSaved marks it as completed instead of running it
            // again.
            int remaining = state.stopped ? 0 : state.remainingLoops;
            savedLoops.put(key, remaining);
        }
    }

    // With no params every field gets its default. Otherwise each value is read through
    // String.valueOf and IntParser with the same default as the null case.
    private static void applyConfig(TimerState state, Map<String, Object> params) {
        if (params == null) {
            state.name = "";
            state.condition = 0;
            state.pauseMode = 0;
            state.loop = 1;
            state.remainingLoops = 1;
            state.duration = 0;
            state.interval = 100;
            state.isTween = false;
            state.sendFrom = false;
            state.disableRepeatStart = false;
            state.from = 0;
            state.to = 0;
            return;
        }
        state.name = params.get("name") == null ? "" : String.valueOf(params.get("name"));
        state.condition = params.get("condition") == null ? 0 : IntParser.parseInt(String.valueOf(params.get("condition")), 0);
        state.pauseMode = params.get("pauseMode") == null ? 0 : IntParser.parseInt(String.valueOf(params.get("pauseMode")), 0);
        state.loop = params.get("loop") == null ? 1 : IntParser.parseInt(String.valueOf(params.get("loop")), 1);
        // A loop of 0 or less becomes -1, which onTick treats as unlimited: the count only keeps
        // falling and never triggers the end check, since that check needs loop > 0.
        state.remainingLoops = state.loop <= 0 ? -1 : state.loop;
        boolean hasDuration = params.get("duration") != null;
        state.duration = hasDuration ? IntParser.parseInt(String.valueOf(params.get("duration")), 0) : 0;
        int interval = params.get("interval") == null ? 100 : IntParser.parseInt(String.valueOf(params.get("interval")), 100);
        // Interval is both the tween's step size and its delay in milliseconds, so a non-positive
        // value falls back to 100 to avoid a zero-delay loop.
        state.interval = interval > 0 ? interval : 100;
        Object from = params.get("from");
        Object to = params.get("to");
        // A duration always selects a plain timer, even when from or to are given.
        state.isTween = !hasDuration && (from != null || to != null);
        state.from = from == null ? 0 : IntParser.parseInt(String.valueOf(from), 0);
        state.to = to == null ? 0 : IntParser.parseInt(String.valueOf(to), 0);
        state.sendFrom = (params.get("sendFrom") == null ? 0 : IntParser.parseInt(String.valueOf(params.get("sendFrom")), 0)) == 1;
        state.disableRepeatStart = (params.get("disableRepeatStart") == null ? 0 : IntParser.parseInt(String.valueOf(params.get("disableRepeatStart")), 0)) == 1;
    }

    // Callers that restart a timer must clear running first, as handle() and resetTimer do;
    // otherwise this guard makes the call a no-op.
    private void startTimer(String key, TimerState state) {
        if (state.running) {
            return;
        }
        state.running = true;
        state.finished = false;
        state.paused = false;
        state.pauseNotified = false;
        state.remainingDelay = 0;
        state.remainingTween = 0;
        state.stopped = false;
        state.pauseFlags = 0;
        // The start event is sent before the first message is scheduled, so listeners see start
        // before any tick or step.
        notifyStartEnd(state, true);
        if (state.isTween) {
            state.current = state.from;
            if (state.sendFrom) {
                sendTick(state, state.current);
            }
            // Equal bounds finish at once, firing the callback and complete without scheduling
            // anything.
            if (state.from == state.to) {
                finishTween(key, state);
            } else {
                scheduleTween(key, state, state.interval);
            }
        } else {
            scheduleTick(key, state, state.duration);
        }
        // With initial set, a view that is already hidden or unfocused pauses the timer without
        // sending pause, and pauseNotified stays false, so no resume is sent for it later.
        updatePauseState(key, state, true);
    }

    // Replaces any pending tick. endTime records the uptime at which the tick is due so pauseTimer
    // can compute what is left; for example, a 500 ms delay scheduled at 1000 gives an endTime of
    // 1500.
    private static void scheduleTick(String key, TimerState state, int delay) {
        state.handler.removeMessages(MSG_TICK);
        int safeDelay = Math.max(0, delay);
        long now = SystemClock.uptimeMillis();
        state.endTime = now + safeDelay;
        Message msg = state.handler.obtainMessage(MSG_TICK, key);
        state.handler.sendMessageDelayed(msg, safeDelay);
    }

    // Ignored for plain timers, which lets resumeTimer call it without checking the timer type.
    private static void scheduleTween(String key, TimerState state, int delay) {
        if (!state.isTween) {
            return;
        }
        state.handler.removeMessages(MSG_TWEEN);
        int safeDelay = Math.max(0, delay);
        long now = SystemClock.uptimeMillis();
        state.tweenEndTime = now + safeDelay;
        Message msg = state.handler.obtainMessage(MSG_TWEEN, key);
        state.handler.sendMessageDelayed(msg, safeDelay);
    }

    // Returns false if already paused, so callers send pause at most once per pause. Continuing
    // the example, pausing at uptime 1200 with endTime 1500 stores 300 ms, and the pending
    // messages are removed.
    private static boolean pauseTimer(TimerState state) {
        if (state.paused) {
            return false;
        }
        long now = SystemClock.uptimeMillis();
        // Clamped at 0 because a tick that is already due but not yet handled would give a
        // negative remainder.
        state.remainingDelay = (int) Math.max(0, state.endTime - now);
        state.remainingTween = state.tweenEndTime == 0 ? 0 : (int) Math.max(0, state.tweenEndTime - now);
        state.handler.removeMessages(MSG_TICK);
        state.handler.removeMessages(MSG_TWEEN);
        state.paused = true;
        return true;
    }

    // Reschedules from the stored remainders; a resume at uptime 5000 with 300 ms left sets the
    // new endTime to 5300. Returns false if the timer was not paused.
    private static boolean resumeTimer(String key, TimerState state) {
        if (!state.paused) {
            return false;
        }
        state.paused = false;
        if (!state.isTween) {
            int delay = state.remainingDelay;
            state.remainingDelay = 0;
            scheduleTick(key, state, delay);
        }
        int delay = state.remainingTween;
        state.remainingTween = 0;
        // For a plain timer this call does nothing, because scheduleTween returns early.
        scheduleTween(key, state, delay);
        return true;
    }

    // Only adds pause reasons found on the live view; clearing reasons is left to the event
    // callers. If any reason is set the timer pauses, otherwise it resumes, and pause or resume
    // events go out only in matched pairs.
    private void updatePauseState(String key, TimerState state, boolean initial) {
        if (!state.running || state.stopped) {
            return;
        }
        View view = state.viewRef == null ? null : state.viewRef.get();
        if ((state.pauseMode & 2) != 0) {
            if (view != null && view.getVisibility() != View.VISIBLE) {
                state.pauseFlags |= 2;
            }
        }
        if ((state.pauseMode & 1) != 0) {
            if (view != null && !view.hasWindowFocus()) {
                state.pauseFlags |= 1;
            }
        }
        // If the view has been collected, no reason is added from it and only reasons already set
        // count.
        if (state.pauseFlags != 0) {
            if (pauseTimer(state) && !initial) {
                state.pauseNotified = true;
                sendState(state, "pause");
            }
        } else if (resumeTimer(key, state) && state.pauseNotified) {
            state.pauseNotified = false;
            sendState(state, "resume");
        }
    }

    // Under condition 1 a visible view starts an armed timer, or restarts a stopped one with its
    // full loop count unless disableRepeatStart is set. The pause handling below applies only with
    // pause bit 2.
    public void onVisibilityChanged(String target, int widgetId, int visibility) {
        String key = KeyUtils.buildKey(target, widgetId);
        TimerState state = timers.get(key);
        if (state == null) {
            return;
        }
        if (state.condition == 1 && visibility == View.VISIBLE) {
            if (state.finished) {
                startTimer(key, state);
            } else if (state.stopped && !state.disableRepeatStart) {
                resetTimer(key, state);
            }
        }
        // Also reached after the start above, so a timer started here gets its hidden reason
        // cleared straight away.
        if (!state.running || (state.pauseMode & 2) == 0) {
            return;
        }
        if (visibility == View.VISIBLE) {
            state.pauseFlags &= ~2;
        } else {
            state.pauseFlags |= 2;
        }
        updatePauseState(key, state, false);
    }

    // Clears or sets the focus reason, then lets updatePauseState decide whether to pause or
    // resume; ignored unless the timer is running and uses pause bit 1.
    public void onFocusChanged(String target, int widgetId, boolean hasFocus) {
        String key = KeyUtils.buildKey(target, widgetId);
        TimerState state = timers.get(key);
        if (state == null) {
            return;
        }
        if (!state.running || (state.pauseMode & 1) == 0) {
            return;
        }
        if (hasFocus) {
            state.pauseFlags &= ~1;
        } else {
            state.pauseFlags |= 1;
        }
        updatePauseState(key, state, false);
    }

    // Timer state is read and changed on the main looper, where the tick messages also run, so
    // calls from other threads are posted there.
    public void onAppStateChanged(final boolean foreground) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            applyAppState(foreground);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    dispatchAppState(TimerController.this, foreground);
                }
            });
        }
    }

    // Going to the background uses the same reason bit as focus loss. Coming back only clears that
    // bit, and the timer resumes only if no other reason remains.
    private void applyAppState(boolean foreground) {
        for (Map.Entry<String, TimerState> entry : timers.entrySet()) {
            String key = entry.getKey();
            TimerState state = entry.getValue();
            if (state == null || !state.running || state.stopped) {
                continue;
            }
            if ((state.pauseMode & 1) == 0) {
                continue;
            }
            if (foreground) {
                state.pauseFlags &= ~1;
                if (state.pauseFlags == 0 && resumeTimer(key, state) && state.pauseNotified) {
                    state.pauseNotified = false;
                    sendState(state, "resume");
                }
            } else {
                state.pauseFlags |= 1;
                // If the timer is already paused, pauseTimer returns false, so no second pause
                // event is sent.
                if (pauseTimer(state) && !state.pauseNotified) {
                    state.pauseNotified = true;
                    sendState(state, "pause");
                }
            }
        }
    }

    // An armed condition 2 timer starts on its first event. After that, any stopped timer restarts
    // with full loops on each event unless disableRepeatStart is set, whatever its condition.
    public void onEvent(String target, int widgetId) {
        String key = KeyUtils.buildKey(target, widgetId);
        TimerState state = timers.get(key);
        if (state == null) {
            return;
        }
        if (state.condition == 2 && state.finished) {
            startTimer(key, state);
            return;
        }
        if (state.stopped && !state.disableRepeatStart) {
            resetTimer(key, state);
        }
    }

    // Restores the configured loop count and clears running so startTimer's guard lets the restart
    // through.
    private void resetTimer(String key, TimerState state) {
        state.handler.removeMessages(MSG_TICK);
        state.handler.removeMessages(MSG_TWEEN);
        state.endTime = 0;
        state.tweenEndTime = 0;
        state.remainingLoops = state.loop <= 0 ? -1 : state.loop;
        state.running = false;
        state.stopped = false;
        startTimer(key, state);
    }

    // Adds reason 4, which only unsuspend clears, so focus or visibility changes cannot resume a
    // suspended timer.
    public void suspend(String target, int widgetId) {
        String key = KeyUtils.buildKey(target, widgetId);
        TimerState state = timers.get(key);
        if (state == null || !state.running || state.stopped) {
            return;
        }
        state.pauseFlags |= 4;
        if (pauseTimer(state) && !state.pauseNotified) {
            state.pauseNotified = true;
            sendState(state, "pause");
        }
    }

    public void unsuspend(String target, int widgetId) {
        String key = KeyUtils.buildKey(target, widgetId);
        TimerState state = timers.get(key);
        if (state == null || !state.running || state.stopped) {
            return;
        }
        state.pauseFlags &= ~4;
        // Resumes only when no focus or visibility reason is also set.
        if (state.pauseFlags == 0 && resumeTimer(key, state) && state.pauseNotified) {
            state.pauseNotified = false;
            sendState(state, "resume");
        }
    }

    // Leaves running set and sends no complete event; because stopped is true, the next handle()
    // applies the config again, and onEvent or onVisibilityChanged can restart the timer.
    public void stop(String target, int widgetId) {
        String key = KeyUtils.buildKey(target, widgetId);
        TimerState state = timers.get(key);
        if (state == null || state.stopped) {
            return;
        }
        state.handler.removeMessages(MSG_TICK);
        state.handler.removeMessages(MSG_TWEEN);
        state.endTime = 0;
        state.tweenEndTime = 0;
        state.finished = false;
        state.paused = false;
        state.stopped = true;
    }

    // Returns an empty name for an unknown key.
    public String getName(String target, int widgetId) {
        String key = KeyUtils.buildKey(target, widgetId);
        TimerState state = timers.get(key);
        return state == null ? "" : state.name;
    }

    // The callback fires before the loop count drops. For a 3-loop timer with a 500 ms duration,
    // it fires at 500, 1000 and 1500 ms; after the third firing remainingLoops is 0, the timer
    // stops and complete is sent.
    private void onTick(String key) {
        TimerState state = timers.get(key);
        if (state == null) {
            return;
        }
        // Guards against a tick that arrives after stop(), and clears any other queued messages.
        if (state.stopped) {
            state.handler.removeMessages(MSG_TICK);
            state.handler.removeMessages(MSG_TWEEN);
            return;
        }
        if (state.callback != null) {
            state.callback.onTrigger();
        }
        state.remainingLoops--;
        if (state.loop > 0 && state.remainingLoops <= 0) {
            state.handler.removeMessages(MSG_TICK);
            state.handler.removeMessages(MSG_TWEEN);
            state.endTime = 0;
            state.tweenEndTime = 0;
            if (!state.stopped) {
                state.stopped = true;
                notifyStartEnd(state, false);
            }
            return;
        }
        // A zero duration would reschedule with no delay without end, so such a timer completes
        // after a single firing, even with several loops left or unlimited loops.
        if (state.duration == 0) {
            state.handler.removeMessages(MSG_TICK);
            state.handler.removeMessages(MSG_TWEEN);
            state.endTime = 0;
            state.tweenEndTime = 0;
            if (!state.stopped) {
                state.stopped = true;
                notifyStartEnd(state, false);
            }
            return;
        }
        scheduleTick(key, state, state.duration);
    }

    // Drops steps that arrive while the timer is paused, stopped, no longer running or no longer a
    // tween.
    private void tickTween(String key) {
        TimerState state = timers.get(key);
        if (state == null || !state.running || state.paused || state.stopped) {
            return;
        }
        if (!state.isTween) {
            return;
        }
        stepTween(key, state);
    }

    // Moves current toward to by interval and clamps at to. For example, from 0 to 250 with
    // interval 100 sends 100, 200 and then 250, which finishes; from 300 to 50 sends 200, 100, 50.
    private void stepTween(String key, TimerState state) {
        int next = state.from <= state.to
                ? Math.min(state.to, state.current + state.interval)
                : Math.max(state.to, state.current - state.interval);
        state.current = next;
        sendTick(state, state.current);
        if (state.current == state.to) {
            finishTween(key, state);
        } else {
            scheduleTween(key, state, state.interval);
        }
    }

    // The callback fires only once per tween, at the end, and the stopped check keeps it from
    // firing twice.
    private void finishTween(String key, TimerState state) {
        state.handler.removeMessages(MSG_TICK);
        state.handler.removeMessages(MSG_TWEEN);
        state.endTime = 0;
        state.tweenEndTime = 0;
        if (!state.stopped) {
            if (state.callback != null) {
                state.callback.onTrigger();
            }
            state.stopped = true;
            notifyStartEnd(state, false);
        }
    }

    // Sends the timer's name and the current value as a tick event for the timer's target.
    private void sendTick(TimerState state, int value) {
        if (state == null || bridge == null) {
            return;
        }
        Map<String, Object> values = new HashMap<>();
        values.put("name", state.name);
        values.put("value", value);
        // Failures from the bridge are caught, so a failed send does not stop the timer from
        // scheduling or finishing.
        try {
            bridge.send(state.target, "tick", values);
        } catch (Throwable e) {
            e.getMessage();
        }
    }

    // Reads the view from the view entry of bindArgs; returns null when bindArgs is null or the
    // entry is not a View.
    private static View extractView(Map<String, Object> bindArgs) {
        if (bindArgs == null) {
            return null;
        }
        Object value = bindArgs.get("view");
        if (value instanceof View) {
            return (View) value;
        }
        return null;
    }

    // Reads the monitor from the eventMonitor entry; returns null when bindArgs is null or the
    // entry is not a LoopTimer.
    private static LoopTimer extractMonitor(Map<String, Object> bindArgs) {
        if (bindArgs == null) {
            return null;
        }
        Object value = bindArgs.get("eventMonitor");
        if (value instanceof LoopTimer) {
            return (LoopTimer) value;
        }
        return null;
    }

    // The state event goes out first, then the monitor, if it is still reachable, is told about
    // the start or finish under the timer's name. Exceptions from the monitor are caught.
    private void notifyStartEnd(TimerState state, boolean start) {
        sendState(state, start ? "start" : "complete");
        if (state == null || state.monitorRef == null) {
            return;
        }
        LoopTimer monitor = state.monitorRef.get();
        if (monitor == null) {
            return;
        }
        try {
            if (start) {
                monitor.notifyStarted(state.name);
            } else {
                monitor.notifyFinished(state.name);
            }
        } catch (Throwable t) {
            t.getMessage();
        }
    }

    // Sends the timer's name and one of start, pause, resume or complete as a timerState event.
    private void sendState(TimerState state, String status) {
        if (state == null || bridge == null) {
            return;
        }
        Map<String, Object> values = new HashMap<>();
        values.put("name", state.name);
        values.put("state", status);
        try {
            bridge.send(state.target, "timerState", values);
        } catch (Throwable e) {
            e.getMessage();
        }
    }

    @Override
    public void cancel(String target, int widgetId) {
        String key = KeyUtils.buildKey(target, widgetId);
        TimerState state = timers.remove(key);
        saveRemaining(key, state);
        release(state);
    }

    @Override
    public void cancelByPrefix(String target) {
        String prefix = KeyUtils.buildPrefix(target);
        Iterator<Map.Entry<String, TimerState>> iterator = timers.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, TimerState> entry = iterator.next();
            if (entry.getKey() != null && entry.getKey().startsWith(prefix)) {
                release(entry.getValue());
                iterator.remove();
            }
        }
        // Saved counts under the prefix are dropped too, so widgets created again after
        // cancelByPrefix start fresh.
        Iterator<Map.Entry<String, Integer>> saved = savedLoops.entrySet().iterator();
        while (saved.hasNext()) {
            Map.Entry<String, Integer> entry = saved.next();
            if (entry.getKey() != null && entry.getKey().startsWith(prefix)) {
                saved.remove();
            }
        }
    }

    // Removes every pending message for the timer and drops its callback and references, so
    // nothing fires after cancel.
    private static void release(TimerState state) {
        if (state == null) {
            return;
        }
        if (state.handler != null) {
            state.handler.removeCallbacksAndMessages(null);
        }
        state.callback = null;
        state.viewRef = null;
        state.monitorRef = null;
    }

    // Static entry points through which TimerHandler reaches the private handlers.
    public static void dispatchAppState(TimerController controller, boolean foreground) {
        controller.applyAppState(foreground);
    }

    public static void dispatchTick(TimerController controller, String key) {
        controller.onTick(key);
    }

    public static void dispatchTween(TimerController controller, String key) {
        controller.tickTween(key);
    }

    @ClassMeta(values = {0, 1, 789, 782})
    private static final class TimerHandler extends Handler {
        public final WeakReference<TimerController> owner;
        public final String timerKey;

        public TimerHandler(TimerController controller, String timerKey) {
            super(Looper.getMainLooper());
            this.owner = new WeakReference<>(controller);
            this.timerKey = timerKey;
        }

        @Override
        public void handleMessage(Message msg) {
            TimerController controller = owner.get();
            if (controller == null) {
                return;
            }
            // Uses the key carried in the message, falling back to the key given at construction.
            String key = msg.obj instanceof String ? (String) msg.obj : timerKey;
            switch (msg.what) {
                case MSG_TICK:
                    dispatchTick(controller, key);
                    break;
                case MSG_TWEEN:
                    dispatchTween(controller, key);
                    break;
            }
        }
    }

    @ClassMeta(values = {0, 1, 789, 546})
    private static class TimerState {
        public String name = "";
        public int duration = 0;
        public int loop = 1;
        // 1 = start once the view is visible, 2 = start on an event
        public int condition = 0;
        // bit 1 = pause without window focus, bit 2 = pause while the view is hidden
        public int pauseMode = 0;
        // active pause reasons: 1 = no focus, 2 = hidden, 4 = suspended
        public int pauseFlags = 0;
        // Set while messages are held back; the remaining time is kept in remainingDelay and
        // remainingTween.
        public boolean paused;
        // True once a pause event has been sent, so exactly one resume event follows it.
        public boolean pauseNotified;
        // True while the timer is armed and waiting for its start condition, not when it has
        // completed.
        public boolean finished;
        public int remainingDelay;
        // Uptime in milliseconds at which the next tick is due, or 0 after it ends.
        public long endTime;
        public boolean running;
        // Remaining firings; -1 means unlimited.
        public int remainingLoops = 0;
        public String target;
        public WeakReference<LoopTimer> monitorRef;
        public WeakReference<View> viewRef;
        public Callback callback;
        public TimerHandler handler;
        public int interval = 100;
        public boolean isTween;
        public int from = 0;
        public int to = 0;
        // Current tween value, sent with each tick.
        public int current;
        public long tweenEndTime;
        public int remainingTween;
        public boolean sendFrom;
        public boolean disableRepeatStart;
        // Set when the timer completes or is stopped. running stays true, so the timer looks ended
        // but not reset.
        public boolean stopped;
    }
}
