/*
 * Passes JsonHandler.process across a Function. The side built from a Function puts index 1 in
 * slot 0 and the JSON object in slot 1. The side built from a target calls process in apply and
 * returns the result as the reply.
 */
package com.lorradex.events;

import android.util.SparseArray;

import com.lorradex.meta.ClassMeta;
import com.lorradex.service.ATSKeep;

import java.util.function.Function;

@ClassMeta(ids = {0, 1, 180, 101})
@ATSKeep
public class JsonHandlerProxy implements JsonHandler, Function {
    // Use this constructor for the calling side, since process needs function to be set.
    public JsonHandlerProxy(Function function) {
        this.function = function;
    }

    public JsonHandlerProxy(JsonHandler target) {
        this.delegate = target;
    }

    public volatile JsonHandler delegate;

    public volatile Function function;

    @Override
    public Object apply(Object arg) {
        Object ret = null;
        // slot 0 holds the method index, the following slots the arguments
        SparseArray map = (SparseArray) arg;
        // Any index other than 1 skips the call and yields null.
        switch ((int) map.get(0)) {
            case 1:
                Object json = map.get(1);
                ret = delegate.process((org.json.JSONObject) json);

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
    public org.json.JSONObject process(org.json.JSONObject json) {
        SparseArray req = new SparseArray();
        req.put(0, 1);
        req.put(1, json);
        // The reply is cast to JSONObject. A null result from the handler, or the reply to an
        // unknown index, comes back as null.
        return (org.json.JSONObject) this.function.apply(req);
    }
}
