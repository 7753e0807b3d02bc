package com.lorradex.remote;

import android.util.SparseArray;

import com.lorradex.bridge.JsonHandler;
import com.lorradex.bridge.JsonHandlerAdapter;
import com.lorradex.meta.ClassMeta;
import com.lorradex.service.ATSKeep;

import java.util.List;
import java.util.Map;
import java.util.function.Function;

import org.json.JSONObject;

/**
 * Wraps a Bridge in one of two ways: a local target whose calls pass straight through, or a
 * Function sink that receives each call as a SparseArray with the operation code at key 0. A set
 * target always takes precedence over the sink.
 */
@ClassMeta(value = {0, 1, 1509, 5})
@ATSKeep
public class RemoteProxy implements Bridge, Function {
    // Both fields are volatile so a swap made by apply with code -4 on one thread is seen by
    // callers on other threads.
    public volatile Bridge target;
    public volatile Function sink;

    public RemoteProxy(Bridge _target) {
        target = _target;
    }

    public RemoteProxy(Function _sink) {
        sink = _sink;
    }

    @Override
    public int hashCode() {
        // Hash and equality follow the wrapped object, sink first, so two proxies around the same
        // object collide and compare equal.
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
        // The other object's equals is asked, so comparing a proxy with its own wrapped object
        // returns true.
        if (sink != null)
            return o.equals(sink);
        if (target != null)
            return o.equals(target);
        return super.equals(o);
    }

    @Override
    public void setCallback(EventListener p0) {
        Bridge target = this.target;
        if (target != null) {
            target.setCallback(p0);
            return;
        }
        // A listener sent to the sink is wrapped in a StringPairProxy so the receiving side can
        // reach its post through Function calls; null stays null.
        SparseArray<Object> p = new SparseArray<>();
        p.put(0, 8);
        EventListener v1;
        if (p0 != null)
            v1 = new StringPairProxy(p0);
        else
            v1 = p0;
        p.put(1, v1);
        sink.apply(p);
    }

    @Override
    public void sendPayload(String p0, String p1, String p2, String p3, String p4, String p5, JSONObject p6, JsonHandler p7) {
        Bridge target = this.target;
        if (target != null) {
            target.sendPayload(p0, p1, p2, p3, p4, p5, p6, p7);
            return;
        }
        SparseArray<Object> p = new SparseArray<>();
        p.put(0, 1);
        p.put(1, p0);
        p.put(2, p1);
        p.put(3, p2);
        p.put(4, p3);
        p.put(5, p4);
        p.put(6, p5);
        p.put(7, p6);
        Object v8;
        // The handler is wrapped so the receiving side can call it as a Function; null stays null.
        if (p7 != null)
            v8 = new JsonHandlerAdapter(p7);
        else
            v8 = p7;
        p.put(8, v8);
        sink.apply(p);
    }

    @Override
    public void setListener(EventListener p0) {
        Bridge target = this.target;
        if (target != null) {
            target.setListener(p0);
            return;
        }
        SparseArray<Object> p = new SparseArray<>();
        p.put(0, 9);
        EventListener v1;
        if (p0 != null)
            v1 = new StringPairProxy(p0);
        else
            v1 = p0;
        p.put(1, v1);
        sink.apply(p);
    }

    @Override
    public String getIdentity() {
        Bridge target = this.target;
        if (target != null)
            return target.getIdentity();
        SparseArray<Object> p = new SparseArray<>();
        p.put(0, 10);
        // For code 10 the sink must return a String or null, or the cast throws.
        return (String) sink.apply(p);
    }

    @Override
    public void flush() {
        Bridge target = this.target;
        if (target != null) {
            target.flush();
            return;
        }
        SparseArray<Object> p = new SparseArray<>();
        p.put(0, 4);
        sink.apply(p);
    }

    @Override
    public void sendBytes(String p0, byte p1, JsonHandler p2) {
        Bridge target = this.target;
        if (target != null) {
            target.sendBytes(p0, p1, p2);
            return;
        }
        SparseArray<Object> p = new SparseArray<>();
        p.put(0, 2);
        p.put(1, p0);
        p.put(2, p1);
        Object v3;
        if (p2 != null)
            v3 = new JsonHandlerAdapter(p2);
        else
            v3 = p2;
        p.put(3, v3);
        sink.apply(p);
    }

    @Override
    public void sendBatch(String p0, List p1, boolean p2, Map p3, JSONObject p4) {
        Bridge target = this.target;
        if (target != null) {
            target.sendBatch(p0, p1, p2, p3, p4);
            return;
        }
        SparseArray<Object> p = new SparseArray<>();
        p.put(0, 5);
        p.put(1, p0);
        p.put(2, p1);
        p.put(3, p2);
        p.put(4, p3);
        p.put(5, p4);
        sink.apply(p);
    }

    @Override
    public void setEnabled(boolean p0) {
        Bridge target = this.target;
        if (target != null) {
            target.setEnabled(p0);
            return;
        }
        SparseArray<Object> p = new SparseArray<>();
        p.put(0, 7);
        p.put(1, p0);
        sink.apply(p);
    }

    @Override
    public String getSession() {
        Bridge target = this.target;
        if (target != null)
            return target.getSession();
        SparseArray<Object> p = new SparseArray<>();
        p.put(0, 12);
        return (String) sink.apply(p);
    }

    @Override
    public void sendMessage(String p0) {
        Bridge target = this.target;
        if (target != null) {
            target.sendMessage(p0);
            return;
        }
        SparseArray<Object> p = new SparseArray<>();
        p.put(0, 6);
        p.put(1, p0);
        sink.apply(p);
    }

    @Override
    public void sendJson(JSONObject p0, byte p1) {
        Bridge target = this.target;
        if (target != null) {
            target.sendJson(p0, p1);
            return;
        }
        SparseArray<Object> p = new SparseArray<>();
        p.put(0, 3);
        p.put(1, p0);
        p.put(2, p1);
        sink.apply(p);
    }

    @Override
    public boolean putNumber(String p0, double p1) {
        Bridge target = this.target;
        if (target != null)
            return target.putNumber(p0, p1);
        SparseArray<Object> p = new SparseArray<>();
        p.put(0, 11);
        p.put(1, p0);
        p.put(2, p1);
        Object ret = sink.apply(p);
        // A null reply from the sink counts as false.
        if (ret != null)
            return (boolean) ret;
        return false;
    }

    // Key 0 of the array holds the operation code, the following keys hold its arguments.
    // Negative codes replace the sink (-4) or return the wrapped object (-5).
    @Override
    public Object apply(Object p) {
        SparseArray<Object> a = (SparseArray<Object>) p;
        // Key 0 must be present: unboxing a missing Integer throws NullPointerException.
        switch ((int) a.get(0)) {
            case 1: {
                Object v1 = a.get(1);
                Object v2 = a.get(2);
                Object v3 = a.get(3);
                Object v4 = a.get(4);
                Object v5 = a.get(5);
                Object v6 = a.get(6);
                Object v7 = a.get(7);
                Object v8 = a.get(8);
                // Handlers arrive as Functions and are wrapped back into JsonHandlerAdapter so the
                // local method receives a JsonHandler.
                if (v8 != null)
                    v8 = new JsonHandlerAdapter((Function) v8);
                sendPayload((String) v1, (String) v2, (String) v3, (String) v4, (String) v5, (String) v6, (JSONObject) v7, (JsonHandler) v8);
                break;
            }
            case 2: {
                Object v1 = a.get(1);
                Object v2 = a.get(2);
                Object v3 = a.get(3);
                if (v3 != null)
                    v3 = new JsonHandlerAdapter((Function) v3);
                // Byte, boolean and double arguments are unboxed, so those keys must hold non-null
                // values of the matching boxed type.
                sendBytes((String) v1, (byte) v2, (JsonHandler) v3);
                break;
            }
            case 3: {
                Object v1 = a.get(1);
                Object v2 = a.get(2);
                sendJson((JSONObject) v1, (byte) v2);
                break;
            }
            // Each dispatch calls this proxy's own method, which goes to the target if set,
            // otherwise out to the sink.
            case 4:
                flush();
                break;
            case 5: {
                Object v1 = a.get(1);
                Object v2 = a.get(2);
                Object v3 = a.get(3);
                Object v4 = a.get(4);
                Object v5 = a.get(5);
                sendBatch((String) v1, (List) v2, (boolean) v3, (Map) v4, (JSONObject) v5);
                break;
            }
            case 6: {
                Object v1 = a.get(1);
                sendMessage((String) v1);
                break;
            }
            case 7: {
                Object v1 = a.get(1);
                setEnabled((boolean) v1);
                break;
            }
            case 8: {
                Object v1 = a.get(1);
                // The incoming Function is wrapped in a StringPairProxy so the local method
                // receives an EventListener.
                if (v1 != null)
                    v1 = new StringPairProxy((Function) v1);
                setCallback((EventListener) v1);
                break;
            }
            case 9: {
                Object v1 = a.get(1);
                if (v1 != null)
                    v1 = new StringPairProxy((Function) v1);
                setListener((EventListener) v1);
                break;
            }
            case 10:
                return getIdentity();
            case 11: {
                Object v1 = a.get(1);
                Object v2 = a.get(2);
                return putNumber((String) v1, (double) v2);
            }
            case 12:
                return getSession();
            case -4: {
                Object sk = a.get(1);
                // A null sink leaves the proxy unchanged.
                if (sk != null) {
                    // The sink is assigned before the target is cleared, so a concurrent caller
                    // sees either the old target or the new sink, never both unset.
                    sink = (Function) sk;
                    target = null;
                }
                break;
            }
            case -5:
                if (target != null)
                    return target;
                return sink;
            // Unknown codes are ignored; they and all void operations return null.
            default:
                break;
        }
        return null;
    }
}
