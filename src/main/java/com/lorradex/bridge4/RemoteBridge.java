/*
 * Two-way adapter for BridgeService. Each interface method either calls the local target directly
 * or packs its arguments into a SparseArray and hands it to the handler. apply does the reverse:
 * it unpacks an incoming SparseArray and calls the matching interface method on this object.
 * Because apply calls this object's own methods, an incoming command reaches the target when one
 * is set and is otherwise passed on through the handler. Command -4 can replace the handler and
 * drop the target at run time, so each call reads the current delegate again. Both sides must use
 * the same id for each operation.
 */
package com.lorradex.bridge4;

import android.util.SparseArray;

import com.lorradex.callback.Callback;
import com.lorradex.callback.CallbackBridge;
import com.lorradex.meta.ClassMeta;
import com.lorradex.service.ATSKeep;

import java.util.function.Function;

import org.json.JSONObject;

/**
 * Forwards calls to a local target, or encodes them as SparseArray messages
 * (slot 0 = command id) and passes them to a remote handler.
 */
@ClassMeta(value = {0, 1, 1941, 5})
@ATSKeep
public class RemoteBridge implements BridgeService, Function {
    // A constructor sets only one of these, and command -4 can later move the object to handler
    // mode; volatile so such a switch is seen by calls made on other threads.
    public volatile BridgeService target;
    public volatile Function handler;

    public RemoteBridge(BridgeService target) {
        this.target = target;
    }

    // Built this way, every outgoing call goes through handler.apply, so handler must not be null.
    public RemoteBridge(Function handler) {
        this.handler = handler;
    }

    @Override
    public Object apply(Object msg) {
        SparseArray map = (SparseArray) msg;
        int cmd = (Integer) map.get(0);
        // -5 returns the active delegate, preferring target. -4 installs the Function in slot 1 as
        // the new handler and clears target; a null Function changes nothing. Both -4 and any id
        // without a case return null.
        switch (cmd) {
            case -0x5:
                return target != null? target: handler;
            case -0x4:
                Function targetApply = (Function) map.get(1);
                if (targetApply != null) {
                    handler = targetApply;
                    target = null;
                }
                break;
            // Slots 1 and 2 carry the arguments in call order, and boxed slots are unboxed, so a
            // missing Boolean or Integer slot throws NullPointerException; for example {0:3,
            // 1:bytes, 2:4} calls process(bytes, 4).
            case 1:
                return getName();
            case 2:
                return getStringForFlag((Boolean) map.get(1));
            case 3:
                return process((byte[]) map.get(1), (Integer) map.get(2));
            case 4:
                Object callbackObj = map.get(1);
                // The incoming callback arrives as a Function and is wrapped in CallbackBridge so
                // it can be passed where a Callback is required.
                setCallback(callbackObj != null? new CallbackBridge((Function) callbackObj): null);
                return null;
            case 5:
                close();
                return null;
            case 6:
                flush();
                return null;
            case 7:
                return getVersion();
            case 8:
                return resolve((String) map.get(1), (String) map.get(2));
            case 9:
                sendEvent((String) map.get(1), (JSONObject) map.get(2));
                return null;
            case 10:
                sendEventTo((String) map.get(1), (JSONObject) map.get(2));
                return null;
            case 11:
                return isReady();
            case 12:
                return getDeviceId();
        }
        return null;
    }

    // hashCode and equals go to the delegate, checking handler first, so a bridge hashes like the
    // object it wraps, and equals asks the other object whether it equals that delegate.
    @Override
    public int hashCode() {
        if (this.handler != null) {
            return handler.hashCode();
        }
        if (this.target != null) {
            return target.hashCode();
        }
        return super.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (this.handler != null) {
            return obj.equals(this.handler);
        }
        if (this.target != null) {
            return obj.equals(this.target);
        }
        return super.equals(obj);
    }

    @Override
    public void setCallback(Callback callback) {
        // target is copied into a local once, so the null check and the call see the same object
        // even if command -4 clears the field in between; every method below follows this pattern.
        BridgeService target = this.target;
        if (target != null) {
            target.setCallback(callback);
            return;
        }
        SparseArray map = new SparseArray();
        map.put(0, 4);
        // Sent wrapped in CallbackBridge, or as null, for case 4 on the receiving side to turn
        // back into a Callback or null.
        map.put(1, callback != null? new CallbackBridge(callback): null);
        this.handler.apply(map);
    }

    @Override
    public void sendEventTo(String channel, JSONObject data) {
        BridgeService target = this.target;
        if (target != null) {
            target.sendEventTo(channel, data);
            return;
        }
        SparseArray map = new SparseArray();
        map.put(0, 10);
        map.put(1, channel);
        map.put(2, data);
        this.handler.apply(map);
    }

    @Override
    public String getStringForFlag(boolean flag) {
        BridgeService target = this.target;
        if (target != null) {
            return target.getStringForFlag(flag);
        }
        SparseArray map = new SparseArray();
        map.put(0, 2);
        map.put(1, flag);
        return (String) this.handler.apply(map);
    }

    @Override
    public void sendEvent(String channel, JSONObject data) {
        BridgeService target = this.target;
        if (target != null) {
            target.sendEvent(channel, data);
            return;
        }
        SparseArray map = new SparseArray();
        map.put(0, 9);
        map.put(1, channel);
        map.put(2, data);
        this.handler.apply(map);
    }

    @Override
    public void flush() {
        BridgeService target = this.target;
        if (target != null) {
            target.flush();
            return;
        }
        SparseArray map = new SparseArray();
        map.put(0, 6);
        this.handler.apply(map);
    }

    @Override
    public byte[] process(byte[] input, int count) {
        BridgeService target = this.target;
        if (target != null) {
            return target.process(input, count);
        }
        SparseArray map = new SparseArray();
        // For example, process(data, 2) sends {0:3, 1:data, 2:2}, and the reply is cast to byte[],
        // so a reply that is not a byte array throws ClassCastException.
        map.put(0, 3);
        map.put(1, input);
        map.put(2, count);
        return (byte[]) this.handler.apply(map);
    }

    @Override
    public String resolve(String channel, String extra) {
        BridgeService target = this.target;
        if (target != null) {
            return target.resolve(channel, extra);
        }
        SparseArray map = new SparseArray();
        map.put(0, 8);
        map.put(1, channel);
        map.put(2, extra);
        return (String) this.handler.apply(map);
    }

    @Override
    public boolean isReady() {
        BridgeService target = this.target;
        if (target != null) {
            return target.isReady();
        }
        SparseArray map = new SparseArray();
        map.put(0, 11);
        // A null reply becomes false instead of failing on unboxing; a reply that is not a Boolean
        // throws ClassCastException.
        Object resp = this.handler.apply(map);
        if (resp != null) {
            return (Boolean) resp;
        }
        return false;
    }

    @Override
    public String getName() {
        BridgeService target = this.target;
        if (target != null) {
            return target.getName();
        }
        SparseArray map = new SparseArray();
        map.put(0, 1);
        return (String) this.handler.apply(map);
    }

    @Override
    public String getVersion() {
        BridgeService target = this.target;
        if (target != null) {
            return target.getVersion();
        }
        SparseArray map = new SparseArray();
        map.put(0, 7);
        return (String) this.handler.apply(map);
    }

    @Override
    public String getDeviceId() {
        BridgeService target = this.target;
        if (target != null) {
            return target.getDeviceId();
        }
        SparseArray map = new SparseArray();
        map.put(0, 12);
        return (String) this.handler.apply(map);
    }

    @Override
    public void close() {
        BridgeService target = this.target;
        if (target != null) {
            target.close();
            return;
        }
        SparseArray map = new SparseArray();
        map.put(0, 5);
        this.handler.apply(map);
    }
}
