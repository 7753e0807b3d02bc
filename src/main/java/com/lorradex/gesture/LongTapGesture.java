/*
 * Detects a press-and-hold. A down event arms a main-looper timer; if the duration elapses before
 * the finger moves 15 raw pixels or lifts, the stored callback fires once for that press. State is
 * kept per scenario/instance key in longTapStates and is shared with the timer, which reaches it
 * only through a weak reference. The timer can only fire after handle has seen a down, and up,
 * cancel, cancel() and cancelByPrefix all disarm it.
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

@ClassMeta(value = {0, 1, 36, 26})
public class LongTapGesture implements ActionProvider, ActionListener {

    // Holds one state per key from KeyUtils.buildKey. Entries persist across presses until cancel
    // or cancelByPrefix removes them.
    public final Map<String, LongTapState> longTapStates = new HashMap<>();

    @Override
    public boolean acceptsScenario(String scenario) {
        return "longTap".equals(scenario);
    }

    @Override
    public boolean handle(String scenario, String id, int instanceId,
                          Map<String, Object> options, Map<String, Object> eventArgs,
                          Callback callback) {
        String key = KeyUtils.buildKey(scenario, instanceId);

        LongTapState state = longTapStates.get(key);
        if (state == null) {
            state = new LongTapState();
            // The timer is created once per state and reused for every press, so removeMessages(1)
            // can clear a message still pending from an earlier down.
            state.timer = createTimer(state, scenario, instanceId);
            longTapStates.put(key, state);
        }
        // The latest callback replaces any earlier one. The timer reads it from the state at the
        // moment it fires, not at the moment it was armed.
        state.callback = callback;

        if (options != null) {
            Object duration = options.get("duration");
            if (duration != null) {
                // A non-numeric duration falls back to 500 ms through IntParser. A value of 0 or
                // below means the down event arms no timer, so the long press cannot fire.
                state.duration = IntParser.parseInt(String.valueOf(duration), 500);
            }
        }

        MotionEvent me = GestureArgs.getMotionEvent(eventArgs);
        // Without a motion event the callback fires at once and no timer is involved.
        if (me == null) {
            if (callback != null) callback.onTrigger();
            return true;
        }

        final float MOVE_THRESHOLD = 15f;

        switch (me.getAction()) {
            case MotionEvent.ACTION_DOWN:
                state.fired = false;
                state.moved = false;
                state.downX = me.getRawX();
                state.downY = me.getRawY();
                if (state.duration > 0) {
                    // Clearing first keeps a repeated down from leaving two pending messages.
                    state.timer.removeMessages(1);
                    state.timer.sendEmptyMessageDelayed(1, state.duration);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float moveX = me.getRawX();
                float moveY = me.getRawY();
                // Movement of 15 raw pixels on either axis is enough. For example, a down at
                // (100,100) followed by a move to (110,116) disarms the timer because dy is 16.
                if (Math.abs(moveX - state.downX) >= MOVE_THRESHOLD || Math.abs(moveY - state.downY) >= MOVE_THRESHOLD) {
                    state.moved = true;
                    state.timer.removeMessages(1);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                state.timer.removeMessages(1);
                state.downX = 0;
                state.downY = 0;
                state.moved = false;
                // Dropping the callback means that a message which still runs after release has
                // nothing to call.
                state.callback = null;
                return true;
        }

        return true;
    }

    private Handler createTimer(LongTapState state, String scenario, int instanceId) {
        return new LongTapTimer(state, scenario, instanceId);
    }

    @ClassMeta(value = {0, 1, 36, 48})
    private static final class LongTapTimer extends Handler {
        public final WeakReference<LongTapState> stateRef;
        public final String scenario;
        public final int instanceId;

        public LongTapTimer(LongTapState state, String scenario, int instanceId) {
            super(Looper.getMainLooper());
            this.stateRef = new WeakReference<>(state);
            this.scenario = scenario;
            this.instanceId = instanceId;
        }

        @Override
        public void handleMessage(Message msg) {
            // Only message 1 is handled. The fired flag stops a second trigger for the same press,
            // and the next down resets it.
            if (msg.what != 1) return;

            // A state that has already been collected simply ends the message, because the timer
            // holds only a weak reference to it.
            LongTapState state = stateRef.get();
            if (state == null) return;
            if (state.moved || state.fired) return;

            state.fired = true;
            if (state.callback != null) {
                state.callback.onTrigger();
            }
        }
    }

    @Override
    public void cancel(String scenario, int instanceId) {
        // Removes the entry and clears every queued timer message and the callback, so no pending
        // long press for this key can fire. A later handle call builds fresh state.
        String key = KeyUtils.buildKey(scenario, instanceId);
        LongTapState state = longTapStates.remove(key);
        if (state != null && state.timer != null) {
            state.timer.removeCallbacksAndMessages(null);
            state.callback = null;
        }
    }

    @Override
    public void cancelByPrefix(String scenario) {
        String prefix = KeyUtils.buildPrefix(scenario);
        // Entries are removed through the iterator so the map can be modified while it is being
        // walked.
        for (Iterator<Map.Entry<String, LongTapState>> it = longTapStates.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<String, LongTapState> entry = it.next();
            if (entry.getKey() != null && entry.getKey().startsWith(prefix)) {
                LongTapState state = entry.getValue();
                if (state != null && state.timer != null) {
                    state.timer.removeCallbacksAndMessages(null);
                    state.callback = null;
                }
                it.remove();
            }
        }
    }

    @ClassMeta(value = {0, 1, 36, 201})
    private static class LongTapState {
        public int duration = 500;
        public boolean fired;
        public boolean moved;
        public float downX;
        public float downY;
        public Handler timer;
        public Callback callback;
    }
}
