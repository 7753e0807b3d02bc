/*
 * Recognizes a tap. A down records raw coordinates, and an up, or a cancel carrying non-zero
 * coordinates, triggers the callback only if the finger stayed within 15 raw pixels on both axes.
 * A per-key TapState in tapStates remembers the down point, whether any move went past the
 * threshold, and whether this press has already tapped.
 */
package com.lorradex.gesture;

import android.view.MotionEvent;

import com.lorradex.action.ActionListener;
import com.lorradex.action.ActionProvider;
import com.lorradex.action.KeyUtils;
import com.lorradex.meta.ClassMeta;
import com.lorradex.trigger2.Callback;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

@ClassMeta(value = {0, 1, 36, 5})
public class TapGesture implements ActionProvider, ActionListener {

    public final Map<String, TapState> tapStates = new HashMap<>();

    @Override
    public boolean acceptsScenario(String scenario) {
        return "tap".equals(scenario);
    }

    @Override
    public boolean handle(String scenario, String id, int instanceId,
                          Map<String, Object> options, Map<String, Object> eventArgs,
                          Callback callback) {
        new StringBuilder("handle: scenario=").append(scenario).append(" ").append(id).append(" ").append(instanceId)
                .append(" ").append(options).append(" ").append(eventArgs);
        MotionEvent me = GestureArgs.getMotionEvent(eventArgs);
        // Returns false without creating state when no motion event is present.
        if (me == null) return false;

        String key = KeyUtils.buildKey(scenario, instanceId);
        TapState state = tapStates.get(key);
        if (state == null) {
            state = new TapState();
            tapStates.put(key, state);
        }

        final float DRAG_THRESHOLD = 15f;

        switch (me.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // tapped resets with each press. moved is not reset here; the up and cancel paths
                // clear it.
                state.tapped = false;
                state.downX = me.getRawX();
                state.downY = me.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float moveX = me.getRawX();
                float moveY = me.getRawY();
                // Any single move of 15 raw pixels on either axis marks the press as a drag, even
                // if the finger later returns to its start point.
                if (Math.abs(moveX - state.downX) >= DRAG_THRESHOLD || Math.abs(moveY - state.downY) >= DRAG_THRESHOLD) {
                    state.moved = true;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                state.moved = false;
                // A cancel at raw (0,0) carries no position and ends without triggering.
                if (me.getRawX() == 0 && me.getRawY() == 0) {
                    break;
                }
                // A cancel with real coordinates is handled like a release.
            case MotionEvent.ACTION_UP:
                // A drag seen during the moves rejects the tap and clears the down point.
                if (state.moved) {
                    state.moved = false;
                    state.downX = 0;
                    state.downY = 0;
                    return false;
                }
                float upX = me.getRawX();
                float upY = me.getRawY();
                // The release point is checked too, which catches a drag that produced no
                // qualifying move. For example, a down at x=100 and an up at x=120 give 20, which
                // is at least 15, so handle returns false.
                if (Math.abs(upX - state.downX) >= DRAG_THRESHOLD || Math.abs(upY - state.downY) >= DRAG_THRESHOLD) {
                    state.moved = false;
                    return false;
                }
                // tapped blocks a second trigger within the same press, such as a cancel with
                // coordinates followed by an up.
                if (!state.tapped) {
                    state.tapped = true;
                    state.downX = 0;
                    state.downY = 0;
                    if (callback != null) callback.onTrigger();
                    return true;
                }
                break;
        }

        return true;
    }

    @Override
    public void cancel(String scenario, int instanceId) {
        // Only the state entry is dropped, because a tap involves no timer.
        String key = KeyUtils.buildKey(scenario, instanceId);
        tapStates.remove(key);
    }

    @Override
    public void cancelByPrefix(String scenario) {
        String prefix = KeyUtils.buildPrefix(scenario);
        // Removes every state whose key starts with the scenario prefix, through the iterator.
        for (Iterator<Map.Entry<String, TapState>> it = tapStates.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<String, TapState> entry = it.next();
            if (entry.getKey() != null && entry.getKey().startsWith(prefix)) {
                it.remove();
            }
        }
    }

    @ClassMeta(value = {0, 1, 36, 138})
    private static class TapState {
        public float downX;
        public float downY;
        public boolean tapped;
        public boolean moved;
    }
}
