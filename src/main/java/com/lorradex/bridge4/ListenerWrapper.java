/*
 * Carries EventReporter calls across a Function boundary. Each method forwards to the delegate
 * when it is set. Otherwise it packs an op code into slot 0 and its arguments, in parameter order,
 * into slots 1 upward, and passes the SparseArray to handler. apply unpacks the same layout into
 * the local methods, so two wrappers, one on each side, form a pair; apply also handles -4 to swap
 * the handler and -5 to return the current target. Primitives are autoboxed on packing and unboxed
 * by casts on receipt, so each slot's boxed type must match at both ends.
 */
package com.lorradex.bridge4;

import android.util.SparseArray;
import android.view.MotionEvent;

import com.lorradex.meta.ClassMeta;
import com.lorradex.service.ATSKeep;

import java.util.function.Function;

import org.json.JSONObject;

/**
 * Forwards EventReporter calls to a local delegate or, packed into a SparseArray
 * whose slot 0 holds the operation code, to a Function handler.
 */
@ClassMeta(value = {0, 1, 1941, 101})
@ATSKeep
public class ListenerWrapper implements EventReporter, Function{

    // Checked before handler in each forwarding method of this class; a -4 swap sets it to null.
    public volatile EventReporter delegate;

    // Dereferenced without a null check whenever delegate is null, so at least one of the two
    // fields must be set.
    public volatile Function handler;

    public ListenerWrapper(EventReporter delegate) {
        this.delegate = delegate;
    }

    public ListenerWrapper(Function handler) {
        this.handler = handler;
    }

    @Override
    @SuppressWarnings("SuspiciousMethodCalls")
    public Object apply(Object args) {
        SparseArray sp = (SparseArray) args;
        // Code table shared with the methods below: 1 getSessionId, 2 checkPermission, 3
        // isSupported, 4 dispatchTouch, 5 formatEvent, 6 recordDuration, 7 buildUrl, 8
        // getDeviceId, 9 reportError, 10 setMode, 11 applyJson and 12 setWindow.
        switch (((int) sp.get(0))) {
            case -5:
                if (delegate != null){
                    return delegate;
                }
                return this.handler;
            case -4:
                Function handler = (Function) sp.get(1);
                if (handler != null){
                    this.handler = handler;
                    this.delegate = null;
                }
                break;
            case 1: return getSessionId();
            // Slots 1 and 2 carry the two strings. A checked failure of the delegate surfaces here
            // as a RuntimeException.
            case 2: return checkPermission((String) sp.get(1),(String) sp.get(2));
            case 3: return isSupported((String) sp.get(1));
            case 4: dispatchTouch((MotionEvent) sp.get(1));break;
            // Slot 2 must be a boxed Long. formatEvent packs a long, which autoboxes to Long,
            // whereas an Integer there would throw ClassCastException at (long).
            case 5: return formatEvent((String) sp.get(1),(long) sp.get(2),
                    (int) sp.get(3),(boolean) sp.get(4));
            // Long in slot 1 and Integer in slot 2, as recordDuration packs them.
            case 6: recordDuration((long) sp.get(1),
                    (int) sp.get(2));break;
            case 7: return buildUrl((String) sp.get(1),
                    (String) sp.get(2));
            case 8: return getDeviceId();
            case 9: reportError((String) sp.get(1));break;
            case 10: setMode((int) sp.get(1));break;
            case 11: applyJson((JSONObject) sp.get(1));break;
            // Two Integers and then a Boolean, in the order setWindow packs them.
            case 12: setWindow((int) sp.get(1),(int) sp.get(2),
                    (boolean) sp.get(3));break;
        }
        return null;
    }

    @Override
    public int hashCode(){
        // Identity follows the wrapped target, handler first.
        if (handler != null){
            return handler.hashCode();
        }
        if (delegate != null){
            return delegate.hashCode();
        }
        return super.hashCode();
    }

    @SuppressWarnings("SuspiciousMethodCalls")
    @Override
    public boolean equals(Object obj){
        if (obj == null){
            return false;
        }
        // equals is asked of obj, so another wrapper around the same target unwraps its own side
        // and the comparison ends in the targets' equals.
        if (handler != null){
            return obj.equals(handler);
        }
        if (delegate != null){
            return obj.equals(delegate);
        }
        return super.equals(obj);
    }

    @Override
    public void reportError(String errorMessage) {
        EventReporter delegate = this.delegate;
        if (delegate != null){
            delegate.reportError(errorMessage);
            return;
        }
        SparseArray sparse = new SparseArray();
        sparse.put(0, 9);
        sparse.put(1, errorMessage);
        handler.apply(sparse);
    }

    @Override
    public boolean isSupported(String key) {
        EventReporter delegate = this.delegate;
        if (delegate != null){
            return delegate.isSupported(key);
        }
        SparseArray sparse = new SparseArray();
        sparse.put(0, 3);
        sparse.put(1, key);
        Object result = handler.apply(sparse);
        // A null reply reads as false; a non-Boolean reply throws ClassCastException.
        if (result != null){
            return (Boolean) result;
        }
        return false;
    }

    @Override
    public void setWindow(int durationMs, int eventCode, boolean autoResset) {
        EventReporter delegate = this.delegate;
        if (delegate != null){
            delegate.setWindow(durationMs, eventCode, autoResset);
            return;
        }
        SparseArray sparse = new SparseArray();
        // Packed in parameter order into slots 1 to 3, matching case 12.
        sparse.put(0, 12);
        sparse.put(1, durationMs);
        sparse.put(2, eventCode);
        sparse.put(3, autoResset);
        handler.apply(sparse);
    }

    @Override
    public void recordDuration(long durationMs, int eventCode) {
        EventReporter delegate = this.delegate;
        if (delegate != null){
            delegate.recordDuration(durationMs,eventCode);
            return;
        }
        SparseArray sparse = new SparseArray();
        sparse.put(0, 6);
        // durationMs autoboxes to Long, the type that case 6 unboxes.
        sparse.put(1, durationMs);
        sparse.put(2, eventCode);
        handler.apply(sparse);
    }

    @Override
    public void setMode(int intValue) {
        EventReporter delegate = this.delegate;
        if (delegate != null){
            delegate.setMode(intValue);
            return;
        }
        SparseArray sparse = new SparseArray();
        sparse.put(0, 10);
        sparse.put(1, intValue);
        handler.apply(sparse);
    }

    @Override
    public String getSessionId() {
        EventReporter delegate = this.delegate;
        if (delegate != null){
            return delegate.getSessionId();
        }
        SparseArray sparse = new SparseArray();
        sparse.put(0, 1);
        // No default here: a null reply comes back as null.
        return (String) handler.apply(sparse);
    }

    @Override
    public boolean checkPermission(String carrier, String filename) {
        if (delegate != null){
            // EventReporter declares a checked Exception here and this wrapper declares none, so
            // a checked failure of the delegate is passed on unchecked.
            try {
                return delegate.checkPermission(carrier, filename);
            } catch (RuntimeException e) {
                throw e;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        SparseArray sparse = new SparseArray();
        sparse.put(0, 2);
        sparse.put(1, carrier);
        sparse.put(2, filename);
        Object result = handler.apply(sparse);
        // A null reply reads as false, as in isSupported.
        if (result != null){
            return (Boolean) result;
        }
        return false;
    }

    @Override
    public void dispatchTouch(MotionEvent event) {
        EventReporter delegate = this.delegate;
        if (delegate != null){
            delegate.dispatchTouch(event);
            return;
        }
        SparseArray sparse = new SparseArray();
        sparse.put(0, 4);
        sparse.put(1, event);
        handler.apply(sparse);
    }

    @Override
    public String formatEvent(String tag, long download, int paramCode, boolean verifyIntegrity) {
        EventReporter delegate = this.delegate;
        if (delegate != null){
            return delegate.formatEvent(tag, download, paramCode, verifyIntegrity);
        }
        SparseArray sparse = new SparseArray();
        sparse.put(0, 5);
        sparse.put(1, tag);
        // Autoboxed to Long; see case 5 in apply.
        sparse.put(2, download);
        sparse.put(3, paramCode);
        sparse.put(4, verifyIntegrity);
        return (String) handler.apply(sparse);
    }

    @Override
    public void applyJson(JSONObject json) {
        EventReporter delegate = this.delegate;
        if (delegate != null){
            delegate.applyJson(json);
            return;
        }
        SparseArray sparse = new SparseArray();
        sparse.put(0, 11);
        sparse.put(1, json);
        handler.apply(sparse);
    }

    @Override
    public String buildUrl(String appId, String filename) {
        EventReporter delegate = this.delegate;
        if (delegate != null){
            return delegate.buildUrl(appId,filename);
        }
        SparseArray sparse = new SparseArray();
        sparse.put(0, 7);
        sparse.put(1, appId);
        sparse.put(2, filename);
        // The reply is cast to String, and null passes through.
        return (String) handler.apply(sparse);
    }

    @Override
    public String getDeviceId() {
        EventReporter delegate = this.delegate;
        if (delegate != null){
            return delegate.getDeviceId();
        }
        SparseArray sparse = new SparseArray();
        sparse.put(0, 8);
        return (String) handler.apply(sparse);
    }
}
