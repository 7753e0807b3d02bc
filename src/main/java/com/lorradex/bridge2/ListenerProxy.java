/*
 * Bridges Listener.onEvent across a Function boundary. onEvent packs code 1, the event number at
 * key 1 and the data at key 2, and apply unpacks them into the local target. The data object
 * crosses as it is, without a proxy.
 */
package com.lorradex.bridge2;

import android.util.SparseArray;

import com.lorradex.meta.ClassMeta;
import com.lorradex.service.ATSKeep;

import java.util.function.Function;

@ClassMeta(
    ids = {0, 1, 16, 866}
)
@ATSKeep
public class ListenerProxy implements Listener, Function {
    public volatile Function function;
    public volatile Listener target;

    public ListenerProxy(Listener target) {
        this.target = target;
    }
public ListenerProxy(Function function) {
        this.function = function;
    }
@Override public Object apply(Object input) {
        SparseArray payload = (SparseArray) input;
        int action = (int) payload.get(0);
        switch (action) {
            case 1: {
                // Key 1 must hold an Integer, since it is unboxed; onEvent always puts one there.
                Object event = payload.get(1);
                Object data = payload.get(2);
                target.onEvent(
                    (int) event,
                    data
                );
            }
            break;
            default:
        }
        // Events produce no value, so every message replies null, including those with unknown
        // codes.
        return null;
    }
// Hashing and equality follow the wrapped object, as in the other proxies.
@Override public int hashCode() {
        return function != null ? function.hashCode() : (target != null ? target.hashCode() : super.hashCode());
    }
@Override public boolean equals(Object obj) {
        return obj == null ? false : (function != null ? obj.equals(function) : (target != null ? obj.equals(target) : super.equals(obj)));
    }
@Override public void onEvent(int event, Object data) {
        SparseArray payload = new SparseArray();
        payload.put(0, 1);
        payload.put(1, event);
        payload.put(2, data);
        function.apply(payload);
        }
}
