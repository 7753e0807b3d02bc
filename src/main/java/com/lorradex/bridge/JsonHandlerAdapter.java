/*
 * Makes a JsonHandler and a Function interchangeable. One constructor wraps a handler so it can be
 * called through apply, and the other wraps a function so it can be called through handle. A call
 * crosses between the two as a SparseArray whose slot 0 holds the operation id and slot 1 holds
 * the JSON argument. Id 1 is the only operation, and handle builds exactly that array. Equality
 * and hash codes delegate to whichever object is wrapped.
 */
package com.lorradex.bridge;

import android.util.SparseArray;

import com.lorradex.meta.ClassMeta;
import com.lorradex.service.ATSKeep;

import java.util.function.Function;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JsonHandler 反向适配器: 将 JsonHandler 桥接到 Function 架构
 *
 * 当传入 JsonHandler 时: handler 非 null, function 为 null, 委托给 handler
 * 当传入 Function 时: function 非 null, handler 为 null, 委托给 function
 */
@ClassMeta(value = {0, 1, 1776, 26})
@ATSKeep
public class JsonHandlerAdapter implements JsonHandler, Function {
    public volatile Function function;
    public volatile JsonHandler handler;

    public JsonHandlerAdapter(JsonHandler handler) {
        super();
        this.handler = handler;
    }

    public JsonHandlerAdapter(Function function) {
        super();
        this.function = function;
    }

    @Override
    public Object apply(Object args) {
        SparseArray sa = (SparseArray) args;
        // Slot 0 is unboxed as an int, so it must hold an Integer; any id other than 1 yields
        // null.
        int id = (int) sa.get(0);
        switch (id) {
            case 1: {
                Object data0 = sa.get(1);
                JSONObject json = (JSONObject) data0;
                try {
                    return this.handler.handle(json);
                } catch (JSONException e) {
                    // 原样抛出受检异常，不做包装
                    throw JsonHandlerAdapter.<RuntimeException>rethrow(e);
                }
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static <E extends Throwable> E rethrow(Throwable t) throws E {
        // The cast to the type parameter is erased, so the original exception is thrown as is; the
        // caller's throw statement exists only to satisfy the compiler.
        throw (E) t;
    }

    @Override
    public int hashCode() {
        if (this.function != null) {
            return this.function.hashCode();
        }
        if (this.handler != null) {
            return this.handler.hashCode();
        }
        return super.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (this.function != null) {
            // An adapter equals any object that equals the wrapped function or handler, which
            // matches the delegated hashCode.
            return obj.equals(this.function);
        }
        if (this.handler != null) {
            return obj.equals(this.handler);
        }
        return super.equals(obj);
    }

    @Override
    public JSONObject handle(JSONObject json) {
        SparseArray args = new SparseArray();
        // Encodes the call in the form apply expects: id 1 in slot 0 and the JSON in slot 1.
        args.put(0, 1);
        args.put(1, json);
        return (JSONObject) this.function.apply(args);
    }
}
