/*
 * Wraps either a real Bridge (target) or a Function (sink) and routes every Bridge call through
 * it. With a target, the call is passed straight through. Otherwise its arguments are packed into
 * a SparseArray, with an operation code at key 0 and the arguments at the following keys, and
 * handed to sink.apply. apply does the reverse: it unpacks such an array, rewraps callback
 * arguments and invokes the matching Bridge method on this proxy, which then takes the same
 * target-or-sink path. Listener and handler arguments go out wrapped in StringPairProxy and
 * JsonHandlerAdapter and come back in as plain Function objects that get rewrapped. Codes 1 to 12
 * cover the twelve interface methods.
 */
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

@ClassMeta(value = {0, 1, 1509, 5})
@ATSKeep
public class RemoteProxy implements Bridge, Function {
    // Real bridge that calls go to directly; operation -4 clears it so that later calls use the
    // sink instead, and volatile makes that change visible across threads.
    public volatile Bridge target;
    // Receiver of encoded calls when target is null; sink.apply is called without a null check, so
    // every method depends on at least one of the two fields being set.
    public volatile Function sink;

    public RemoteProxy(Bridge _target) {
        target = _target;
    }

    public RemoteProxy(Function _sink) {
        sink = _sink;
    }

    // Hash follows the wrapped object, sink first, so a proxy hashes the same as the object it
    // wraps.
    @Override
    public int hashCode() {
        if (sink != null)
            return sink.hashCode();
        if (target != null)
            return target.hashCode();
        return super.hashCode();
    }

    // Equality is decided by asking the other object whether it equals the wrapped sink or target,
    // again sink first; super.equals applies only when neither is set.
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
    public void setCallback(EventListener cb) {
        // Reading the volatile field once into a local keeps the null check and the call on the
        // same reference even if operation -4 clears target in between.
        Bridge target = this.target;
        if (target != null) {
            target.setCallback(cb);
            return;
        }
        // Code 8 goes at key 0 and the listener at key 1; wrapping the listener in StringPairProxy
        // gives the receiver an object that is also a Function, while null stays null.
        SparseArray<Object> p = new SparseArray<>();
        p.put(0, 8);
        EventListener v1;
        if (cb != null)
            v1 = new StringPairProxy(cb);
        else
            v1 = cb;
        p.put(1, v1);
        sink.apply(p);
    }

    @Override
    public void sendPayload(String appId, String eventId, String sessionId, String userId, String issueType, String channel, JSONObject crash, JsonHandler h) {
        Bridge target = this.target;
        if (target != null) {
            target.sendPayload(appId, eventId, sessionId, userId, issueType, channel, crash, h);
            return;
        }
        // Code 1 puts the eight arguments at keys 1 to 8 in declaration order, and case 1 in apply
        // reads them back from the same keys.
        SparseArray<Object> p = new SparseArray<>();
        p.put(0, 1);
        p.put(1, appId);
        p.put(2, eventId);
        p.put(3, sessionId);
        p.put(4, userId);
        p.put(5, issueType);
        p.put(6, channel);
        p.put(7, crash);
        Object v8;
        if (h != null)
            v8 = new JsonHandlerAdapter(h);
        else
            v8 = h;
        p.put(8, v8);
        sink.apply(p);
    }

    @Override
    public void setListener(EventListener ln) {
        Bridge target = this.target;
        if (target != null) {
            target.setListener(ln);
            return;
        }
        SparseArray<Object> p = new SparseArray<>();
        p.put(0, 9);
        EventListener v1;
        if (ln != null)
            v1 = new StringPairProxy(ln);
        else
            v1 = ln;
        p.put(1, v1);
        sink.apply(p);
    }

    @Override
    public String getIdentity() {
        Bridge target = this.target;
        if (target != null)
            return target.getIdentity();
        // The sink's result is cast to String, so for code 10 the sink must return a String or
        // null.
        SparseArray<Object> p = new SparseArray<>();
        p.put(0, 10);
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
    public void sendBytes(String name, byte channel, JsonHandler h) {
        Bridge target = this.target;
        if (target != null) {
            target.sendBytes(name, channel, h);
            return;
        }
        // Example: sendBytes("a", (byte) 3, null) becomes {0: 2, 1: "a", 2: Byte 3, 3: null}; the
        // byte is boxed as a Byte, which the (byte) cast in apply requires.
        SparseArray<Object> p = new SparseArray<>();
        p.put(0, 2);
        p.put(1, name);
        p.put(2, channel);
        Object v3;
        if (h != null)
            v3 = new JsonHandlerAdapter(h);
        else
            v3 = h;
        p.put(3, v3);
        sink.apply(p);
    }

    @Override
    public void sendBatch(String type, List list, boolean append, Map tags, JSONObject extra) {
        Bridge target = this.target;
        if (target != null) {
            target.sendBatch(type, list, append, tags, extra);
            return;
        }
        SparseArray<Object> p = new SparseArray<>();
        p.put(0, 5);
        p.put(1, type);
        p.put(2, list);
        // append is stored boxed as a Boolean at key 3 and tags at key 4, the positions case 5 in
        // apply reads.
        p.put(3, append);
        p.put(4, tags);
        p.put(5, extra);
        sink.apply(p);
    }

    @Override
    public void setEnabled(boolean enabled) {
        Bridge target = this.target;
        if (target != null) {
            target.setEnabled(enabled);
            return;
        }
        SparseArray<Object> p = new SparseArray<>();
        p.put(0, 7);
        p.put(1, enabled);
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
    public void sendMessage(String message) {
        Bridge target = this.target;
        if (target != null) {
            target.sendMessage(message);
            return;
        }
        SparseArray<Object> p = new SparseArray<>();
        p.put(0, 6);
        p.put(1, message);
        sink.apply(p);
    }

    @Override
    public void sendJson(JSONObject obj, byte channel) {
        Bridge target = this.target;
        if (target != null) {
            target.sendJson(obj, channel);
            return;
        }
        SparseArray<Object> p = new SparseArray<>();
        p.put(0, 3);
        p.put(1, obj);
        p.put(2, channel);
        sink.apply(p);
    }

    @Override
    public boolean putNumber(String key, double number) {
        Bridge target = this.target;
        if (target != null)
            return target.putNumber(key, number);
        SparseArray<Object> p = new SparseArray<>();
        p.put(0, 11);
        p.put(1, key);
        p.put(2, number);
        // A null result from the sink is treated as false; any other result must be a Boolean so
        // that it can be unboxed.
        Object ret = sink.apply(p);
        if (ret != null)
            return (boolean) ret;
        return false;
    }

    // Key 0 of the array holds the operation code, the following keys hold its arguments.
    // Negative codes replace the sink (-4) or return the wrapped object (-5).
    @Override
    public Object apply(Object p) {
        SparseArray<Object> a = (SparseArray<Object>) p;
        // The code at key 0 is unboxed from an Integer, so a missing key 0 makes this cast throw.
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
                // The handler arrives as a plain Function and is rewrapped as a JsonHandler before
                // the call; a null handler passes through unchanged.
                if (v8 != null)
                    v8 = new JsonHandlerAdapter((Function) v8);
                // Calling this.sendPayload rather than target directly lets the call continue to
                // the sink when no target is set.
                sendPayload((String) v1, (String) v2, (String) v3, (String) v4, (String) v5, (String) v6, (JSONObject) v7, (JsonHandler) v8);
                break;
            }
            case 2: {
                Object v1 = a.get(1);
                Object v2 = a.get(2);
                Object v3 = a.get(3);
                if (v3 != null)
                    v3 = new JsonHandlerAdapter((Function) v3);
                sendBytes((String) v1, (byte) v2, (JsonHandler) v3);
                break;
            }
            case 3: {
                Object v1 = a.get(1);
                Object v2 = a.get(2);
                sendJson((JSONObject) v1, (byte) v2);
                break;
            }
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
                // Listeners get the same rewrapping: the incoming Function becomes an
                // EventListener through StringPairProxy.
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
                // Key 2 must hold a Double for the cast; the boolean result is returned boxed to
                // the caller.
                return putNumber((String) v1, (double) v2);
            }
            case 12:
                return getSession();
            // Only a non-null replacement is taken; clearing target makes every later call go
            // through the new sink.
            case -4: {
                Object sk = a.get(1);
                if (sk != null) {
                    sink = (Function) sk;
                    target = null;
                }
                break;
            }
            case -5:
                // Returns target when present, otherwise sink, which may itself be null.
                if (target != null)
                    return target;
                return sink;
            // Unknown codes are ignored and, like every void operation, return null.
            default:
                break;
        }
        return null;
    }
}
