/*
 * Fires when a touch is released after being held for at least the configured delay. A down starts
 * a main-looper timer with message 1102; when that message runs it marks the per-key state as
 * fired, and the next up triggers the callback only if the flag is set. States live in
 * touchEndStates keyed by scenario and instance, and the timer reaches them through a weak
 * reference.
 */
package com.lorradex.gesture;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;

import com.lorradex.action.ActionListener;
import com.lorradex.action.ActionProvider;
import com.lorradex.action.KeyUtils;
import com.lorradex.meta.ClassMeta;
import com.lorradex.trigger2.Callback;
import com.lorradex.util.IntParser;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

@ClassMeta(value = {0, 1, 36, 18})
public class TouchEndGesture implements ActionProvider, ActionListener {

    // Holds one state per key, and each state owns its own timer.
    public final Map<String, TouchEndState> touchEndStates = new HashMap<>();

    @Override
    public boolean acceptsScenario(String scenario) {
        return "touchEnd".equals(scenario);
    }

    @Override
    public boolean handle(String scenario, String id, int instanceId,
                          Map<String, Object> options, Map<String, Object> eventArgs,
                          Callback callback) {
        String key = KeyUtils.buildKey(scenario, instanceId);

        TouchEndState state = touchEndStates.get(key);
        if (state == null) {
            state = new TouchEndState();
            // The timer is built once per state and reused for every press.
            state.timer = createTimer(state);
            touchEndStates.put(key, state);
        }

        if (options != null) {
            Object delayObj = options.get("delay");
            // When options are present but lack "delay", the delay resets to 500 ms. When options
            // is null, the previous delay is kept.
            if (delayObj == null) {
                state.delay = 500;
            } else {
                state.delay = IntParser.parseInt(String.valueOf(delayObj), 500);
            }
        }

        MotionEvent me = GestureArgs.getMotionEvent(eventArgs);
        if (me == null) return false;

        // The release only triggers once the press has lasted at least the configured delay.
        switch (me.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Clearing first means that repeated downs leave only one pending message, timed
                // from the latest down.
                state.timer.removeMessages(1102);
                state.timer.sendEmptyMessageDelayed(1102, state.delay);
                break;
            case MotionEvent.ACTION_UP:
                // With a 500 ms delay, a press released after 700 ms finds fired set and triggers.
                // A release after 300 ms removes the pending message and returns false.
                if (state.fired) {
                    state.fired = false;
                    state.timer.removeMessages(1102);
                    if (callback != null) callback.onTrigger();
                    return true;
                } else {
                    state.timer.removeMessages(1102);
                    state.fired = false;
                    return false;
                }
            case MotionEvent.ACTION_CANCEL:
                // A cancel clears the pending message and the flag, so the next up does not
                // trigger unless a new down runs the full delay.
                state.timer.removeMessages(1102);
                state.fired = false;
                break;
        }

        return true;
    }

    private static Handler createTimer(TouchEndState state) {
        return new TouchEndTimer(state);
    }

    @ClassMeta(value = {0, 1, 36, 120})
    private static final class TouchEndTimer extends Handler {
        public final WeakReference<TouchEndState> stateRef;

        public TouchEndTimer(TouchEndState state) {
            super(Looper.getMainLooper());
            this.stateRef = new WeakReference<>(state);
        }

        @Override
        public void handleMessage(Message msg) {
            // Only message 1102 sets the flag, and a state that has already been collected is
            // skipped.
            if (msg.what != 1102) return;

            TouchEndState state = stateRef.get();
            if (state == null) return;

            state.fired = true;
            // Removes any duplicate 1102 messages still queued on this handler.
            removeMessages(1102);
        }
    }

    @Override
    public void cancel(String scenario, int instanceId) {
        // Removes the entry and clears all of its timer messages, so a pending delay cannot mark
        // the state after cancellation.
        String key = KeyUtils.buildKey(scenario, instanceId);
        TouchEndState state = touchEndStates.remove(key);
        if (state != null && state.timer != null) {
            state.timer.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void cancelByPrefix(String scenario) {
        String prefix = KeyUtils.buildPrefix(scenario);
        // Removes every state whose key starts with the scenario prefix, clearing its timer
        // messages before removing the entry through the iterator.
        for (Iterator<Map.Entry<String, TouchEndState>> it = touchEndStates.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<String, TouchEndState> entry = it.next();
            if (entry.getKey() != null && entry.getKey().startsWith(prefix)) {
                TouchEndState state = entry.getValue();
                if (state != null && state.timer != null) {
                    state.timer.removeCallbacksAndMessages(null);
                }
                it.remove();
            }
        }
    }

    @ClassMeta(value = {0, 1, 36, 175})
    private static class TouchEndState {
        // The minimum press length in milliseconds, replaced from the "delay" option on each call
        // that has an options map.
        public int delay = 500;
        public boolean fired;
        public Handler timer;
    }
}
