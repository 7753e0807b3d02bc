/*
 * Carries every Session method across a Function as a SparseArray request, with a method index in
 * slot 0 and the arguments in slots 1 onward. A proxy built from a Function implements Session by
 * building these requests and converting the replies. A proxy built from a target serves the
 * requests in apply by calling its delegate. ClientInfo arguments cross as ClientInfoProxy
 * instances, and the Preferences result of getCallback crosses as a RemoteSessionBridge, wrapped
 * again on each side. The cases below and the sending methods further down fix the index table,
 * and both sides must use it.
 */
package com.lorradex.events;

import android.util.SparseArray;

import com.lorradex.bridge4.RemoteSessionBridge;
import com.lorradex.meta.ClassMeta;
import com.lorradex.service.ATSKeep;

import java.util.function.Function;

@ClassMeta(ids = {0, 1, 180, 13})
@ATSKeep
public class SessionProxy implements Session, Function {
    public SessionProxy(Function function) {
        this.function = function;
    }

    public SessionProxy(Session target) {
        this.delegate = target;
    }

    public volatile Session delegate;

    // All Session methods on this proxy need this field. It is volatile so that a reference
    // assigned by one thread is seen by other threads.
    public volatile Function function;

    @Override
    public Object apply(Object arg) {
        Object ret = null;
        // slot 0 holds the method index, the following slots the arguments
        SparseArray map = (SparseArray) arg;
        // Indices 12 to 14, and any other value without a case, return null, as do the cases for
        // the void methods.
        switch ((int) map.get(0)) {
            case 1:
                Object critical = map.get(1);
                Object info = map.get(2);
                info = info == null ? null : new ClientInfoProxy((Function) info);
                // The value is cast to Boolean and then unboxed, so slot 1 must hold a non-null
                // Boolean; dispatch below always stores the autoboxed flag there.
                delegate.dispatch((java.lang.Boolean) critical, (com.lorradex.events.ClientInfo) info);
                break;
            case 2:
                ret = delegate.getAppId();
                break;
            case 3:
                ret = delegate.isDebug();
                break;
            case 4:
                ret = delegate.getVersion();
                break;
            case 5:
                ret = delegate.getName();
                break;
            case 6:
                ret = delegate.isEnabled();
                break;
            case 7:
                ret = delegate.getToken();
                break;
            case 8:
                // Arguments always start at slot 1: title is in 1, extras in 2.
                Object title = map.get(1);
                Object extras = map.get(2);
                delegate.trackEvent((java.lang.String) title, (org.json.JSONObject) extras);
                break;
            case 9:
                ret = delegate.getSessionKey();
                break;
            case 10:
                ret = delegate.getDeviceId();
                break;
            case 11:
                delegate.flush();
                break;
            case 15:
                ret = delegate.getCallback();
                // A non-null Preferences result is wrapped in a RemoteSessionBridge before it is
                // returned through the Function.
                ret = ret == null ? null : new RemoteSessionBridge((com.lorradex.bridge4.Preferences) ret);
                break;
            case 16:
                Object dispatchCritical = map.get(1);
                Object dispatchInfo = map.get(2);
                Object dispatchExtras = map.get(3);
                // Uses the same layout as dispatch, with the extras added in slot 3, and the
                // extras are passed on unwrapped.
                dispatchInfo = dispatchInfo == null ? null : new ClientInfoProxy((Function) dispatchInfo);
                delegate.dispatchWithExtras((java.lang.Boolean) dispatchCritical, (com.lorradex.events.ClientInfo) dispatchInfo, (org.json.JSONObject) dispatchExtras);

        }
        return ret;
    }

    @Override
    public int hashCode() {
        if (this.function != null) {
            return this.function.hashCode();
        } else if (this.delegate != null) {
            return this.delegate.hashCode();
        }
        return super.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        } else if (this.function != null) {
            return obj.equals(function);
        } else if (this.delegate != null) {
            return obj.equals(delegate);
        }
        return super.equals(obj);
    }

    @Override
    public java.lang.String getAppId() {
        SparseArray req = new SparseArray();
        req.put(0, 2);
        return (java.lang.String) this.function.apply(req);
    }

    @Override
    public java.lang.String getToken() {
        SparseArray req = new SparseArray();
        req.put(0, 7);
        return (java.lang.String) this.function.apply(req);
    }

    @Override
    public void dispatch(boolean critical, com.lorradex.events.ClientInfo info) {
        SparseArray req = new SparseArray();
        req.put(0, 1);
        req.put(1, critical);
        info = info == null ? null : new ClientInfoProxy(info);
        req.put(2, info);
        this.function.apply(req);
    }

    @Override
    public int getVersion() {
        SparseArray req = new SparseArray();
        req.put(0, 4);
        Object ret = this.function.apply(req);
        // For example, a reply of Integer 3 returns 3, and a null reply, such as the one for an
        // index with no case, returns 0.
        return ret == null ? 0 : (int) ret;
    }

    @Override
    public boolean isDebug() {
        SparseArray req = new SparseArray();
        req.put(0, 3);
        Object ret = this.function.apply(req);
        // A null reply maps to false rather than throwing on unboxing.
        return ret == null ? false : (boolean) ret;
    }

    @Override
    public void dispatchWithExtras(boolean critical, com.lorradex.events.ClientInfo info, org.json.JSONObject extras) {
        SparseArray req = new SparseArray();
        // Index 16 selects the dispatchWithExtras case in apply, and its arguments start at slot 1
        // like those of every other request.
        req.put(0, 16);
        req.put(1, critical);
        info = info == null ? null : new ClientInfoProxy(info);
        req.put(2, info);
        req.put(3, extras);
        this.function.apply(req);
    }

    @Override
    public void trackEvent(java.lang.String title, org.json.JSONObject extras) {
        SparseArray req = new SparseArray();
        req.put(0, 8);
        req.put(1, title);
        req.put(2, extras);
        this.function.apply(req);
    }

    @Override
    public void flush() {
        SparseArray req = new SparseArray();
        req.put(0, 11);
        // Flush carries no arguments, so the request holds only index 11.
        this.function.apply(req);
    }

    @Override
    public com.lorradex.bridge4.Preferences getCallback() {
        SparseArray req = new SparseArray();
        req.put(0, 15);
        Object ret = this.function.apply(req);
        // The reply is treated as a Function and wrapped in a RemoteSessionBridge, and the result
        // is then cast to Preferences.
        ret = ret == null ? null : new RemoteSessionBridge((Function) ret);
        return (com.lorradex.bridge4.Preferences) ret;
    }

    @Override
    public java.lang.String getDeviceId() {
        SparseArray req = new SparseArray();
        req.put(0, 10);
        return (java.lang.String) this.function.apply(req);
    }

    @Override
    public java.lang.String getName() {
        SparseArray req = new SparseArray();
        req.put(0, 5);
        return (java.lang.String) this.function.apply(req);
    }

    @Override
    public boolean isEnabled() {
        SparseArray req = new SparseArray();
        req.put(0, 6);
        Object ret = this.function.apply(req);
        return ret == null ? false : (boolean) ret;
    }

    @Override
    public java.lang.String getSessionKey() {
        SparseArray req = new SparseArray();
        req.put(0, 9);
        return (java.lang.String) this.function.apply(req);
    }
}
