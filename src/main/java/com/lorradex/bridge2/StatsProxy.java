/*
 * Bridges the three timing getters of Request across a Function boundary. The getters send code 1
 * for start, 2 for end or 3 for duration at key 0 and unbox the long reply, and apply answers
 * those codes from the local target. A null reply, including the one an unknown code gives, reads
 * as 0.
 */
package com.lorradex.bridge2;

import android.util.SparseArray;

import com.lorradex.meta.ClassMeta;
import com.lorradex.service.ATSKeep;

import java.util.function.Function;

@ClassMeta(
    ids = {0, 1, 16, 144}
)
@ATSKeep
public class StatsProxy implements Request, Function {
    // Set by the Function constructor; the getters send through it.
    public volatile Function function;
    // Set by the Request constructor; apply reads from it.
    public volatile Request target;

    public StatsProxy(Request target) {
        this.target = target;
    }
public StatsProxy(Function function) {
        this.function = function;
    }
@Override public Object apply(Object input) {
        SparseArray payload = (SparseArray) input;
        int action = (int) payload.get(0);
        switch (action) {
            case 1:
                return target.getStartTime();
            case 2:
                return target.getEndTime();
            case 3:
                return target.getDuration();
            default:
                return null;
        }
    }
// Hashing and equality follow the wrapped object, so proxies of the same Request compare equal.
@Override public int hashCode() {
        return function != null ? function.hashCode() : (target != null ? target.hashCode() : super.hashCode());
    }
@Override public boolean equals(Object obj) {
        return obj == null ? false : (function != null ? obj.equals(function) : (target != null ? obj.equals(target) : super.equals(obj)));
    }
@Override public long getEndTime() {
        SparseArray payload = new SparseArray();
        payload.put(0, 2);
        Object result = function.apply(payload);
        // The reply must be a Long; 0 is returned when the far side answers null.
        return result != null ? (long) result : 0L;
    }
@Override public long getDuration() {
        SparseArray payload = new SparseArray();
        payload.put(0, 3);
        Object result = function.apply(payload);
        return result != null ? (long) result : 0L;
    }
@Override public long getStartTime() {
        SparseArray payload = new SparseArray();
        payload.put(0, 1);
        Object result = function.apply(payload);
        return result != null ? (long) result : 0L;
    }
}
