/*
 * Recognizes a slide gesture configured through option keys. The options cover direction, a
 * distance or slideMinThreshold in density-independent units, a trigger count, a time window since
 * the view attached, an in-view requirement, firing during moves instead of on release, and
 * two-finger tracking. handle merges the options into a per-key SlideState, refreshes the timing
 * and view data, then routes the event to either the single-touch or the multi-touch path. Both
 * paths measure displacement with isDistanceReached and trigger through fireSlide, which applies
 * the limits and sets handled so nothing more fires until the next initial down.
 */
package com.lorradex.gesture;

import android.content.res.Resources;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import com.lorradex.action.ActionListener;
import com.lorradex.action.ActionProvider;
import com.lorradex.action.KeyUtils;
import com.lorradex.meta.ClassMeta;
import com.lorradex.trigger2.Callback;
import com.lorradex.util.IntParser;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

@ClassMeta(value = {0, 1, 36, 8})
public class SlideGesture implements ActionProvider, ActionListener {

    // Holds one state per key from KeyUtils.buildKey, kept until cancel or cancelByPrefix removes
    // it.
    public final Map<String, SlideState> slideStates = new HashMap<>();

    @Override
    public boolean acceptsScenario(String scenario) {
        return "slide".equals(scenario);
    }

    @Override
    public boolean handle(String scenario, String id, int instanceId,
                          Map<String, Object> options, Map<String, Object> eventArgs,
                          Callback callback) {
        String key = KeyUtils.buildKey(scenario, instanceId);

        SlideState state = slideStates.get(key);
        if (state == null) {
            state = new SlideState();
            slideStates.put(key, state);
        }

        applyOptions(state, options);

        state.lastEventInView = GestureArgs.isLastEventInView(eventArgs);
        long attachTime = GestureArgs.getViewAttachTime(eventArgs);
        // A positive attach time from the event wins. Otherwise the first call stamps the current
        // time and later calls without a time keep it, so the effectiveDuration window starts at
        // attachment or at the first event.
        if (attachTime > 0) {
            state.viewAttachTime = attachTime;
        } else if (state.viewAttachTime <= 0) {
            state.viewAttachTime = System.currentTimeMillis();
        }

        MotionEvent me = GestureArgs.getMotionEvent(eventArgs);
        // Options and timing are applied before this check, so a call without a motion event still
        // updates the configuration.
        if (me == null) return false;

        // effective is only ever cleared, so once the window expires the gesture stays off until
        // this state is removed.
        updateEffectiveness(state);
        View view = GestureArgs.getView(eventArgs);

        if (state.adaptTwoFinger) {
            return handleMultiTouch(state, me, view, scenario, instanceId, callback);
        } else {
            return handleSingleTouch(state, me, view, scenario, instanceId, callback);
        }
    }

    private static void applyOptions(SlideState state, Map<String, Object> options) {
        if (options == null) return;
        Object val;

        // Direction and distance are reset on every call that has an options map: a missing
        // direction becomes "all" and a missing distance becomes 0. The field default "up" holds
        // only until the first options map arrives.
        val = options.get("direction");
        if (val != null) {
            String s = String.valueOf(val);
            state.direction = TextUtils.isEmpty(s) ? "all" : s;
        } else {
            state.direction = "all";
        }

        val = options.get("distance");
        if (val == null) {
            state.minDistance = 0;
        } else {
            state.minDistance = IntParser.parseInt(String.valueOf(val), 0);
        }

        // Frequency and effectiveDuration are read only while they still hold their MAX_VALUE
        // sentinel, so the first value sticks. For example, frequency 3 counted down to 0 is not
        // refilled by passing 3 again.
        if (state.remainingFrequency.get() == Integer.MAX_VALUE) {
            val = options.get("frequency");
            if (val != null) {
                state.remainingFrequency.set(IntParser.parseInt(String.valueOf(val), Integer.MAX_VALUE));
            }
        }

        if (state.effectiveDuration == Integer.MAX_VALUE) {
            val = options.get("effectiveDuration");
            if (val != null) {
                state.effectiveDuration = IntParser.parseInt(String.valueOf(val), Integer.MAX_VALUE);
            }
        }

        // inView, ignoreUp, adaptTwoFinger and slideMinThreshold keep their previous values when
        // absent, unlike direction and distance.
        val = options.get("inView");
        if (val != null) {
            state.inViewMode = IntParser.parseInt(String.valueOf(val), 0);
        }

        val = options.get("ignoreUp");
        if (val != null) {
            state.ignoreUp = IntParser.parseInt(String.valueOf(val), 0);
        }

        val = options.get("adaptTwoFinger");
        if (val != null) {
            if (val instanceof Boolean) {
                state.adaptTwoFinger = (Boolean) val;
            } else {
                // A non-Boolean value turns two-finger mode on only when it parses to 1.
                state.adaptTwoFinger = IntParser.parseInt(String.valueOf(val), 0) == 1;
            }
        }

        val = options.get("slideMinThreshold");
        if (val != null) {
            state.slideMinThreshold = IntParser.parseInt(String.valueOf(val), -1);
        }
    }

    private static void updateEffectiveness(SlideState state) {
        if (state.effectiveDuration == Integer.MAX_VALUE) return;
        // For example, a view attached at t=1000 with effectiveDuration 3000 is turned off by any
        // event at t=4000 or later.
        if (System.currentTimeMillis() - state.viewAttachTime >= state.effectiveDuration) {
            state.effective = false;
        }
    }

    private boolean handleSingleTouch(SlideState state, MotionEvent me, View view,
                                      String scenario, int instanceId, Callback callback) {
        switch (me.getAction()) {
            case MotionEvent.ACTION_DOWN:
                state.handled = false;
                state.startX = me.getX();
                state.startY = me.getY();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (me.getAction() == MotionEvent.ACTION_CANCEL) {
                    // A cancel with both raw coordinates at 0 carries no position and is ignored.
                    // Any other cancel is evaluated like a release.
                    if (me.getRawX() == 0 && me.getRawY() == 0) return true;
                }
                return handleUp(state, me, view, scenario, instanceId, callback);
            case MotionEvent.ACTION_MOVE:
                return handleMove(state, me, view, scenario, instanceId, callback);
            default:
                return true;
        }
    }

    private boolean handleMove(SlideState state, MotionEvent me, View view,
                               String scenario, int instanceId, Callback callback) {
        // Firing during a move happens only when ignoreUp is 1. Otherwise moves are ignored and
        // the decision waits for the release.
        if (state.ignoreUp != 1 || state.handled) return true;

        float endX = me.getX();
        float endY = me.getY();
        if (!isDistanceReached(state, endX, endY, state.startX, state.startY)) return true;

        state.startX = 0;
        state.startY = 0;
        return fireSlide(state, view, endX, endY, scenario, instanceId, callback);
    }

    private boolean handleUp(SlideState state, MotionEvent me, View view,
                             String scenario, int instanceId, Callback callback) {
        if (state.handled) return true;

        float endX = me.getX();
        float endY = me.getY();

        // With distance 0 the release fires without measuring, so even a zero-length touch counts,
        // and slideMinThreshold plays no part on this path.
        if (state.minDistance == 0) {
            state.startX = 0;
            state.startY = 0;
            return fireSlide(state, view, endX, endY, scenario, instanceId, callback);
        }

        // Returns false when the displacement falls short of the required distance.
        if (!isDistanceReached(state, endX, endY, state.startX, state.startY)) return false;

        state.startX = 0;
        state.startY = 0;
        return fireSlide(state, view, endX, endY, scenario, instanceId, callback);
    }

    private boolean handleMultiTouch(SlideState state, MotionEvent me, View view,
                                     String scenario, int instanceId, Callback callback) {
        // getActionMasked separates the action from the pointer index, so secondary fingers arrive
        // as ACTION_POINTER_DOWN and ACTION_POINTER_UP. getActionIndex identifies which finger the
        // event is about.
        int action = me.getActionMasked();
        int pointerIndex = me.getActionIndex();
        int pointerId = me.getPointerId(pointerIndex);
        String pointerKey = pointerKey(pointerId, instanceId);
        me.getPointerCount();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Only the first finger's down clears handled; a second finger joining does not
                // reopen firing.
                state.handled = false;
                recordPointerStart(state, me, pointerIndex, pointerKey);
                return true;
            case MotionEvent.ACTION_POINTER_DOWN:
                recordPointerStart(state, me, pointerIndex, pointerKey);
                return true;
            case MotionEvent.ACTION_MOVE:
                return handlePointerMove(state, me, view, instanceId, scenario, callback);
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
                return handlePointerUp(state, me, view, pointerIndex, pointerId, pointerKey, scenario, instanceId, callback);
            case MotionEvent.ACTION_CANCEL:
                // A cancel drops all recorded start points, so no finger from this gesture can
                // fire afterwards.
                state.pointers.clear();
                return true;
            default:
                return true;
        }
    }

    // A down for a pointer key that is already tracked overwrites the old start point and clears
    // its pointerDone flag.
    private static void recordPointerStart(SlideState state, MotionEvent me, int pointerIndex, String pointerKey) {
        PointerStart ps = new PointerStart();
        ps.pointerDownX = me.getX(pointerIndex);
        ps.pointerDownY = me.getY(pointerIndex);
        state.pointers.put(pointerKey, ps);
    }

    private boolean handlePointerMove(SlideState state, MotionEvent me, View view,
                                      int instanceId, String scenario, Callback callback) {
        if (state.ignoreUp != 1) return true;

        int pc = me.getPointerCount();
        // Fingers are checked in index order. The first one that passes the threshold fires and
        // ends the scan, and handled then makes later moves skip every finger.
        for (int i = 0; i < pc; i++) {
            String pk = pointerKey(me.getPointerId(i), instanceId);
            PointerStart ps = state.pointers.get(pk);
            if (ps == null || ps.pointerDone || state.handled) continue;

            float moveX = me.getX(i);
            float moveY = me.getY(i);
            if (isDistanceReached(state, moveX, moveY, ps.pointerDownX, ps.pointerDownY)) {
                ps.pointerDone = true;
                fireSlide(state, view, moveX, moveY, scenario, instanceId, callback);
                return true;
            }
        }
        return true;
    }

    private boolean handlePointerUp(SlideState state, MotionEvent me, View view,
                                    int pointerIndex, int pointerId, String pointerKey,
                                    String scenario, int instanceId, Callback callback) {
        PointerStart ps = state.pointers.get(pointerKey);
        // A finger with no recorded start point returns false, for example one that lifts after a
        // cancel has cleared the map.
        if (ps == null) {
            state.pointers.remove(pointerKey);
            return false;
        }

        // The finally block drops the finger's start point on every return path, so a lifted
        // finger cannot fire on a later move.
        try {
            if (ps.pointerDone) return true;
            if (state.handled) return true;

            float endX = me.getX(pointerIndex);
            float endY = me.getY(pointerIndex);

            // With distance 0 a lift fires without any measurement, just as it does in handleUp.
            if (state.minDistance == 0) {
                ps.pointerDone = true;
                fireSlide(state, view, endX, endY, scenario, instanceId, callback);
                return true;
            }

            if (!isDistanceReached(state, endX, endY, ps.pointerDownX, ps.pointerDownY)) return false;

            ps.pointerDone = true;
            fireSlide(state, view, endX, endY, scenario, instanceId, callback);
            return true;
        } finally {
            state.pointers.remove(pointerKey);
        }
    }

    private static String pointerKey(int pointerId, int instanceId) {
        // For example, pointer 1 in instance 7 gives "1_7".
        return pointerId + "_" + instanceId;
    }

    private boolean isDistanceReached(SlideState state, float endX, float endY, float startX, float startY) {
        // Deltas are divided by density and rounded. At density 3.0, 45 px gives 15 and -45 px
        // gives -15, because rounding is symmetric about zero.
        int dx = pxToDp(endX - startX);
        int dy = pxToDp(endY - startY);

        int dist;
        // Screen y grows downward, so "up" uses -dy. A swipe with dy of -20 gives a distance of
        // 20, while movement against the chosen direction gives a negative distance that fails any
        // non-negative bar.
        switch (state.direction) {
            case "right":
                dist = dx;
                break;
            case "left":
                dist = -dx;
                break;
            case "up":
                dist = -dy;
                break;
            case "down":
                dist = dy;
                break;
            case "all":
            default:
                // Euclidean length, truncated to an int. dx 3 and dy 4 give 5; dx 1 and dy 1 give
                // 1, because 1.414 is cut to 1.
                dist = (int) Math.abs(Math.sqrt(Math.pow(dx, 2) + Math.pow(dy, 2)));
                break;
        }

        // A non-negative slideMinThreshold replaces minDistance as the bar to reach; the default
        // of -1 falls back to minDistance.
        if (state.slideMinThreshold >= 0) {
            return dist >= state.slideMinThreshold;
        }
        return dist >= state.minDistance;
    }

    private boolean fireSlide(SlideState state, View view, float eventX, float eventY,
                              String scenario, int instanceId, Callback callback) {
        // A remaining count of 0 or below blocks firing. The MAX_VALUE sentinel means unlimited
        // and is never decremented.
        if (state.remainingFrequency.get() <= 0) return false;
        if (!state.effective) return false;

        // In inView mode 1, the event point must lie inside the view bounds and lastEventInView
        // must also be true.
        if (state.inViewMode == 1) {
            if (!isInsideView(view, eventX, eventY)) return false;
            if (!state.lastEventInView) return false;
        }

        // handled is set before the callback runs, which blocks any further firing until the next
        // initial down.
        state.handled = true;

        if (state.remainingFrequency.get() != Integer.MAX_VALUE) {
            state.remainingFrequency.decrementAndGet();
        }

        if (callback != null) {
            callback.onTrigger();
        }

        return true;
    }

    private static boolean isInsideView(View view, float x, float y) {
        // Coordinates are view-local, so they are compared with 0 and the view's width and height.
        // A null view does not restrict firing.
        if (view == null) return true;
        return x >= 0 && x < view.getWidth() && y >= 0 && y < view.getHeight();
    }

    // Divides the pixel delta by the screen density, giving density-independent units.
    private static int pxToDp(float pxValue) {
        float density = Resources.getSystem().getDisplayMetrics().density;
        // A non-positive density is replaced by 1 so the division stays finite and keeps its sign.
        if (density <= 0f) density = 1f;
        float units = pxValue / density;
        return (int) Math.signum(units) * Math.round(Math.abs(units));
    }

    @Override
    public void cancel(String scenario, int instanceId) {
        String key = KeyUtils.buildKey(scenario, instanceId);
        // Removes the key's state, so a later handle call starts with defaults and a refilled
        // trigger count.
        SlideState state = slideStates.remove(key);
        if (state != null) {
            state.pointers.clear();
        }
    }

    @Override
    public void cancelByPrefix(String scenario) {
        String prefix = KeyUtils.buildPrefix(scenario);
        // Removes every state whose key starts with the scenario prefix, clearing its tracked
        // fingers first.
        for (Iterator<Map.Entry<String, SlideState>> it = slideStates.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<String, SlideState> entry = it.next();
            if (entry.getKey() != null && entry.getKey().startsWith(prefix)) {
                if (entry.getValue() != null) {
                    entry.getValue().pointers.clear();
                }
                it.remove();
            }
        }
    }

    @ClassMeta(value = {0, 1, 36, 546})
    private static class PointerStart {
        public float pointerDownX;
        public float pointerDownY;
        public boolean pointerDone;
    }

    @ClassMeta(value = {0, 1, 36, 782})
    private static class SlideState {
        public String direction = "up";
        public int minDistance = 0;
        public float startX;
        public float startY;
        // Counts the triggers still allowed. MAX_VALUE means unlimited.
        public AtomicInteger remainingFrequency = new AtomicInteger(Integer.MAX_VALUE);
        public int effectiveDuration = Integer.MAX_VALUE;
        public long viewAttachTime = -1;
        public boolean effective = true;
        public int inViewMode = 0;
        public int ignoreUp = 0;
        public boolean adaptTwoFinger = false;
        public int slideMinThreshold = -1;
        public boolean handled = false;
        public boolean lastEventInView = true;
        // Start points of the fingers currently down, keyed by pointerKey.
        public final Map<String, PointerStart> pointers = new HashMap<>();
    }
}
