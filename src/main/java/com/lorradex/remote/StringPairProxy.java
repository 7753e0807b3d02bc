/*
 * Applies the RemoteProxy pattern to an EventListener with a single operation. post either reaches
 * a local listener or is encoded as code 1, with the two strings at keys 1 and 2, and passed to a
 * sink. apply decodes that array back into a post call.
 */
package com.lorradex.remote;

import android.util.SparseArray;

import com.lorradex.service.ATSKeep;
import com.lorradex.meta.ClassMeta;

import java.util.function.Function;

@ClassMeta(value = {0, 1, 1509, 26})
@ATSKeep
public class StringPairProxy implements EventListener, Function {
    public volatile EventListener target;
    public volatile Function sink;

    public StringPairProxy(EventListener _target) {
        target = _target;
    }

    public StringPairProxy(Function _sink) {
        sink = _sink;
    }

    // Hash and equality defer to the wrapped sink first and then to the target, as in RemoteProxy.
    @Override
    public int hashCode() {
        if (sink != null)
            return sink.hashCode();
        if (target != null)
            return target.hashCode();
        return super.hashCode();
    }

    @Override
    public boolean equals(Object o) {
        if (o == null)
            return false;
        if (sink != null)
            return o.equals(sink);
        if (target != null)
            return o.equals(target);
        return super.equals(o);
    }

    @Override
    public void post(String first, String second) {
        // post goes to the local target when one is set, otherwise to the sink.
        if (target != null) {
            target.post(first, second);
            return;
        }
        // Example: post("x", "y") with no target sends {0: 1, 1: "x", 2: "y"} to the sink.
        SparseArray<Object> p = new SparseArray<>();
        p.put(0, 1);
        p.put(1, first);
        p.put(2, second);
        sink.apply(p);
    }

    // Key 0 of the array holds the operation code, the following keys hold its arguments.
    @Override
    public Object apply(Object p) {
        SparseArray<Object> a = (SparseArray<Object>) p;
        switch ((int) a.get(0)) {
            case 1: {
                Object v1 = a.get(1);
                Object v2 = a.get(2);
                // Calls target.post directly rather than post, so an incoming call is never sent
                // back out through the sink; this depends on target being set.
                target.post((String) v1, (String) v2);
                break;
            }
            default:
                break;
        }
        return null;
    }
}
