/*
 * Bridges a JsonSender that sends a JSONObject under a String and reports a count for a String. On
 * a proxy built around a Function, calls become SparseArrays with the id in slot 0 and the
 * arguments in slots 1 to 3. On the other end, apply unpacks them in that order and calls the same
 * method on its proxy, which then goes to its own delegate or handler. JSONObject values cross as
 * they are, with no conversion in this class.
 */
package com.lorradex.bridge4;

import android.util.SparseArray;

import com.lorradex.meta.ClassMeta;
import com.lorradex.service.ATSKeep;

import java.util.function.Function;

import org.json.JSONObject;

// Forwards calls to a local delegate or, as numbered SparseArray messages, to a bridged Function.
@ClassMeta(value = {0, 1, 1941, 34})
@ATSKeep
public class JsonSenderProxy
        implements JsonSender, Function {
    public static final int METH_SEND = 2;
    public static final int METH_SEND_WITH_HEADERS = 3;
    public static final int METH_GET_COUNT = 1;

    // Control ids that only apply answers: -5 returns the current target, and -4 rebinds handler
    // to the Function in slot 1.
    public static final int METH_DELEGATE = -5;
    public static final int METH_BIND = -4;
    // Each constructor sets one of these fields. A successful METH_BIND leaves only handler set.
    public volatile Function handler;
    public volatile JsonSender delegate;

    public JsonSenderProxy(Function binder) {
        super();
        this.handler = binder;
    }

    public JsonSenderProxy(JsonSender listener) {
        super();
        this.delegate = (JsonSender) listener;
    }

    @Override
    public Object apply(Object data) {
        SparseArray<Object> out = null;
        SparseArray<Object> in = (SparseArray<Object>) data;
        Object i1 = null, i2 = null, i3 = null;
        // Slot 0 must be an Integer; if it is missing, the unboxing fails before dispatch.
        Integer id = (Integer) in.get(0);

        switch (id.intValue()) {
            case METH_DELEGATE: // delegate
                return delegate != null ? delegate : handler;

            case METH_BIND: {
                Function function = (Function) in.get(1);
                // A null Function changes nothing.
                if (function != null) {
                    handler = function;
                    delegate = null;
                }
                break;
            }
            case METH_SEND: // send
                i1 = in.get(1);
                i2 = in.get(2);
                return send((String) i1, (JSONObject) i2);
            case METH_SEND_WITH_HEADERS: // sendWithHeaders
                i1 = in.get(1);
                i2 = in.get(2);
                i3 = in.get(3);
                return sendWithHeaders((String) i1, (JSONObject) i2, (JSONObject) i3);
            case METH_GET_COUNT: // getCount
                i1 = in.get(1);
                // The int result is boxed so it can travel as an Object, and the calling side
                // unboxes it again.
                return Integer.valueOf(getCount((String) i1));
            default:
        }
        // METH_BIND and unknown ids end here and return null.
        return out;
    }

    @Override
    public int hashCode() {
        // Hash and equality follow handler first, then delegate, so proxies around the same target
        // hash and compare alike.
        if (handler != null) {
            return handler.hashCode();
        } else if (delegate != null) {
            return delegate.hashCode();
        } else {
            return super.hashCode();
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        } else if (handler != null) {
            return obj.equals(handler);
        } else if (delegate != null) {
            return obj.equals(delegate);
        } else {
            return super.equals(obj);
        }
    }

    @Override
    public JSONObject send(String a0, JSONObject a1) {
        JsonSender delegate;
        // The volatile delegate is read once, so a concurrent rebind cannot null it between the
        // check and the call.
        if ((delegate = this.delegate) != null) {
            return delegate.send(a0, a1);
        } else {
            SparseArray<Object> inp = new SparseArray<Object>();
            inp.put(0, METH_SEND);
            inp.put(1, a0);
            inp.put(2, a1);
            // handler must be set when delegate is null. The reply is cast to JSONObject, so the
            // other end must answer with one or with null.
            return (JSONObject) handler.apply(inp);
        }
    }

    @Override
    public JSONObject sendWithHeaders(String a0, JSONObject a1, JSONObject a2) {
        JsonSender delegate;
        if ((delegate = this.delegate) != null) {
            return delegate.sendWithHeaders(a0, a1, a2);
        } else {
            SparseArray<Object> inp = new SparseArray<Object>();
            inp.put(0, METH_SEND_WITH_HEADERS);
            inp.put(1, a0);
            inp.put(2, a1);
            // The headers object goes in slot 3, after the String and the body, which is the order
            // apply reads them in.
            inp.put(3, a2);
            return (JSONObject) handler.apply(inp);
        }
    }

    @Override
    public int getCount(String a0) {
        JsonSender delegate;
        if ((delegate = this.delegate) != null) {
            return delegate.getCount(a0);
        } else {
            SparseArray<Object> inp = new SparseArray<Object>();
            inp.put(0, METH_GET_COUNT);
            inp.put(1, a0);
            Object result;
            // A null reply maps to 0, so an absent count and a real count of 0 look the same to
            // the caller.
            return (result = handler.apply(inp)) != null ? ((Integer) result).intValue() : 0;
        }
    }
}
