/*
 * Bridges the Metrics interface across a Function boundary, in both directions. Built around a
 * real Metrics, apply reads the operation code under key 0 of a SparseArray and calls the matching
 * getter on target. Built around a Function, each Metrics getter puts its own code under key 0,
 * passes the array to handler and unboxes the reply. The getters and the switch in apply must use
 * the same code table, 1 through 9. Equality and hashing go to whichever wrapped object is
 * present.
 */
package com.lorradex.net;

import android.util.SparseArray;

import com.lorradex.meta.ClassMeta;
import com.lorradex.service.ATSKeep;

import java.util.function.Function;

@ATSKeep
@ClassMeta(value = {0, 1, 900, 29})
public class CountersProxy implements Metrics, Function {
    // Set only by the Metrics constructor; apply calls through it, so apply is meant for proxies
    // built from a Metrics.
    public volatile Metrics target;
    // Set only by the Function constructor; every Metrics getter below forwards through it.
    public volatile Function handler;

    public CountersProxy(Metrics listener) {
        this.target = listener;
    }

    public CountersProxy(Function handler) {
        this.handler = handler;
    }

    @Override
    public Object apply(Object origin) {
        // Key 0 holds the operation code as a boxed Integer, and no other key is read because the
        // getters take no arguments. The codes are 1 total, 2 used, 3 free, 4 max, 5 min, 6
        // average, 7 peak, 8 capacity and 9 elapsed.
        SparseArray<Object> event = (SparseArray<Object>) origin;
        switch ((int) event.get(0)) {
            case 1: {
                return target.getTotal();
            }
            case 2: {
                return target.getUsed();
            }
            case 3: {
                return target.getFree();
            }
            case 4: {
                return target.getMax();
            }
            case 5: {
                return target.getMin();
            }
            case 6: {
                return target.getAverage();
            }
            case 7: {
                return target.getPeak();
            }
            case 8: {
                return target.getCapacity();
            }
            case 9: {
                return target.getElapsed();
            }
        }
        // Any code outside 1 to 9 falls through to null, which the getter side reads as 0.
        return null;
    }

    @Override
    public int hashCode() {
        // handler is checked before target, so the hash equals the wrapped object's hash and the
        // proxy lands in the same hash bucket as what it wraps.
        if (this.handler != null) {
            return this.handler.hashCode();
        } else if (this.target != null) {
            return this.target.hashCode();
        }
        return super.hashCode();
    }

    @Override
    public boolean equals(Object object) {
        // Asks the other object to compare itself with the wrapped one, so a proxy built from fn
        // gives proxy.equals(fn) equal to fn.equals(fn).
        if (object == null) return false;
        if (this.handler != null) {
            return object.equals(this.handler);
        } else if (this.target != null) {
            return object.equals(this.target);
        }
        return super.equals(object);
    }

    @Override
    public long getCapacity() {
        SparseArray<Object> event = new SparseArray();
        event.put(0, 8);
        Object value = null;
        // The reply must be a Long or null. The cast unboxes, so the null check comes first and a
        // null reply reads as 0L, while an Integer reply would fail the cast with
        // ClassCastException. For example, a handler that answers Long 42 to code 8 makes
        // getCapacity return 42.
        if ((value = this.handler.apply(event)) != null) {
            return (long) value;
        }
        return 0L;
    }

    @Override
    public long getTotal() {
        SparseArray<Object> event = new SparseArray();
        event.put(0, 1);
        Object value = null;
        if ((value = this.handler.apply(event)) != null) {
            return (long) value;
        }
        return 0L;
    }

    @Override
    public long getElapsed() {
        SparseArray<Object> event = new SparseArray();
        event.put(0, 9);
        Object value = null;
        if ((value = this.handler.apply(event)) != null) {
            return (long) value;
        }
        return 0L;
    }

    @Override
    public long getAverage() {
        SparseArray<Object> event = new SparseArray();
        event.put(0, 6);
        Object value = null;
        if ((value = this.handler.apply(event)) != null) {
            return (long) value;
        }
        return 0L;
    }

    @Override
    public long getUsed() {
        SparseArray<Object> event = new SparseArray();
        event.put(0, 2);
        Object value = null;
        if ((value = this.handler.apply(event)) != null) {
            return (long) value;
        }
        return 0L;
    }

    @Override
    public long getMin() {
        SparseArray<Object> event = new SparseArray();
        event.put(0, 5);
        Object value = null;
        if ((value = this.handler.apply(event)) != null) {
            return (long) value;
        }
        return 0L;
    }

    @Override
    public long getMax() {
        SparseArray<Object> event = new SparseArray();
        event.put(0, 4);
        Object value = null;
        if ((value = this.handler.apply(event)) != null) {
            return (long) value;
        }
        return 0L;
    }

    @Override
    public long getFree() {
        SparseArray<Object> event = new SparseArray();
        event.put(0, 3);
        Object value = null;
        if ((value = this.handler.apply(event)) != null) {
            return (long) value;
        }
        return 0L;
    }

    @Override
    public long getPeak() {
        SparseArray<Object> event = new SparseArray();
        event.put(0, 7);
        Object value = null;
        if ((value = this.handler.apply(event)) != null) {
            return (long) value;
        }
        return 0L;
    }
}
