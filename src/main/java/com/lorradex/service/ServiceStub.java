/*
 * Stores arbitrary objects under int keys in a SparseArray and exposes the store both through the
 * ItemStore methods and through apply, which decodes a SparseArray request into one of those
 * calls. Every store method synchronizes on the instance, so direct calls and apply-driven calls
 * share one lock. Optional callbacks transform values on read or write.
 */
package com.lorradex.service;

import android.util.SparseArray;

import com.lorradex.bridge4.ItemStore;
import com.lorradex.meta.ClassMeta;
import com.lorradex.callback.FunctionResultHandler;
import com.lorradex.callback.ResultHandler;

import java.util.function.Function;

@ClassMeta(values = {0, 1, 525, 101})
@ATSKeep
public class ServiceStub implements ItemStore, Function {

    @Override
    public Object apply(Object request) {
        SparseArray sparseArray = (SparseArray) request;
        // Slot 0 holds the operation code and slot 1 the key; a missing or non-Integer code
        // throws. Example: {0:2, 1:7, 2:"x"} stores "x" under 7, and {0:1, 1:7} then returns it.
        switch (((Integer) sparseArray.get(0)).intValue()) {
            case 1:
                return getItem(((Integer) sparseArray.get(1)).intValue());
            case 2:
                putItem(((Integer) sparseArray.get(1)).intValue(), sparseArray.get(2));
                return null;
            case 3:
                // For reads the optional function sits in slot 2, while for writes it is in slot
                // 3, after the value.
                Object getFunction = sparseArray.get(2);
                ResultHandler resultCallback = null;
                if (getFunction != null) {
                    resultCallback = new FunctionResultHandler((Function) getFunction);
                }
                return getItemWithCallback(((Integer) sparseArray.get(1)).intValue(), resultCallback);
            case 4:
                Object putFunction = sparseArray.get(3);
                ResultHandler converter = null;
                if (putFunction != null) {
                    converter = new FunctionResultHandler((Function) putFunction);
                }
                putItemWithCallback(((Integer) sparseArray.get(1)).intValue(), sparseArray.get(2), converter);
                return null;
            default:
                return null;
        }
    }

    public final SparseArray<Object> values;

    public  ServiceStub() {

        this.values = new SparseArray();
    }

    @Override
    public synchronized Object getItem(int key) {
        return values.get(key);
    }

    @Override
    public synchronized void putItem(int key, Object value) {
        values.put(key, value);
    }

    @Override
    public synchronized Object getItemWithCallback(int key, ResultHandler callback) {
        Object val = values.get(key);
        if (callback == null) {
            return val;
        }
        // A stored null is returned as null without calling the callback.
        if (val != null) {
            return callback.onResult(val);
        }
        return null;
    }

    @Override
    public synchronized void putItemWithCallback(int key, Object value, ResultHandler callback) {
        // With a callback a null value is skipped, leaving any existing entry in place, while
        // without one a null is stored as is.
        if (callback == null) {
            values.put(key, value);
        } else if (value != null) {
            values.put(key, callback.onResult(value));
        }
    }
}
