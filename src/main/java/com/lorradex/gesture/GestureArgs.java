/*
 * Reads typed values out of the loosely typed event-argument map that the gesture recognizers
 * receive. Each method returns a fallback instead of throwing when the map is null, a key is
 * missing or the value has an unexpected type.
 */
package com.lorradex.gesture;

import android.view.MotionEvent;
import android.view.View;

import com.lorradex.meta.ClassMeta;

import java.util.Map;

@ClassMeta(value = {0, 1, 36, 19})
public final class GestureArgs {

    // The motion event is expected as the first element of an Object[] stored under "args". A null
    // map, a missing key, a non-array value, an empty array or a first element that is not a
    // MotionEvent each yield null.
    public static MotionEvent getMotionEvent(Map<String, Object> eventArgs) {
        if (eventArgs == null) return null;
        Object argsObj = eventArgs.get("args");
        if (!(argsObj instanceof Object[])) return null;
        Object[] args = (Object[]) argsObj;
        if (args.length == 0) return null;
        Object eventObj = args[0];
        if (eventObj instanceof MotionEvent) return (MotionEvent) eventObj;
        return null;
    }

    public static View getView(Map<String, Object> eventArgs) {
        if (eventArgs == null) return null;
        Object viewObj = eventArgs.get("view");
        if (viewObj instanceof View) return (View) viewObj;
        return null;
    }

    // Defaults to true when the map or the flag is missing, so an unknown position counts as
    // inside the view.
    public static boolean isLastEventInView(Map<String, Object> eventArgs) {
        if (eventArgs == null) return true;
        Object val = eventArgs.get("lastEventInView");
        if (val instanceof Boolean) return (Boolean) val;
        return true;
    }

    // Returns -1 when no time is present. Other Number types are widened through longValue, so an
    // Integer 1200 gives 1200L.
    public static long getViewAttachTime(Map<String, Object> eventArgs) {
        if (eventArgs == null) return -1;
        Object val = eventArgs.get("viewAttachTime");
        if (val instanceof Long) return (Long) val;
        if (val instanceof Number) return ((Number) val).longValue();
        return -1;
    }
}
