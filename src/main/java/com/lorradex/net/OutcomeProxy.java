/*
 * Carries the Outcome interface over a Function, in both directions, in the same way as the other
 * proxies in this package. Wrapping a real Outcome, apply dispatches on the code under key 0 of a
 * SparseArray. Wrapping a Function, each Outcome method sends its code and converts the reply. The
 * code table is 1 isSuccess, 2 getCode, 3 getMessage, 4 isCancelled, 5 getPayload, 6 getSource and
 * 7 getThrowable, and both halves must keep it.
 */
package com.lorradex.net;

import android.util.SparseArray;

import com.lorradex.meta.ClassMeta;
import com.lorradex.service.ATSKeep;

import java.util.function.Function;

@ATSKeep
@ClassMeta(value = {0, 1, 900, 5})
public class OutcomeProxy implements Outcome, Function {
    public volatile Outcome target;
    public volatile Function handler;

    public OutcomeProxy(Outcome listener) {
        this.target = listener;
    }

    public OutcomeProxy(Function handler) {
        this.handler = handler;
    }

    @Override
    public Object apply(Object origin) {
        SparseArray<Object> event = (SparseArray<Object>) origin;
        // Primitive results come back boxed as Boolean or Integer, which is why apply can return
        // them as Object.
        switch ((int) event.get(0)) {
            case 1: {
                return this.target.isSuccess();
            }
            case 2: {
                return this.target.getCode();
            }
            case 3: {
                return this.target.getMessage();
            }
            case 4: {
                return this.target.isCancelled();
            }
            case 5: {
                return this.target.getPayload();
            }
            case 6: {
                return this.target.getSource();
            }
            case 7: {
                return this.target.getThrowable();
            }
        }
        // Codes other than 1 to 7 yield null.
        return null;
    }

    @Override
    public int hashCode() {
        if (this.handler != null) {
            return this.handler.hashCode();
        } else if (this.target != null) {
            return this.target.hashCode();
        }
        return super.hashCode();
    }

    @Override
    public boolean equals(Object object) {
        if (object == null) return false;
        if (this.handler != null) {
            return object.equals(this.handler);
        } else if (this.target != null) {
            return object.equals(this.target);
        }
        return super.equals(object);
    }

    @Override
    public boolean isCancelled() {
        SparseArray<Object> event = new SparseArray();
        event.put(0, 4);
        Object value = null;
        // Methods that return a primitive check for a null reply before unboxing. A null reply
        // gives false here and in isSuccess, and 0 in getCode.
        if ((value = this.handler.apply(event)) != null) {
            return (boolean) value;
        }
        return false;
    }

    @Override
    public String getMessage() {
        SparseArray<Object> event = new SparseArray();
        event.put(0, 3);
        // Reference results are cast straight through, so a null reply stays null rather than
        // being defaulted, and a reply of the wrong type fails the cast.
        return (String) this.handler.apply(event);
    }

    @Override
    public boolean isSuccess() {
        SparseArray<Object> event = new SparseArray();
        event.put(0, 1);
        Object value = null;
        if ((value = this.handler.apply(event)) != null) {
            return (boolean) value;
        }
        return false;
    }

    @Override
    public Throwable getThrowable() {
        SparseArray<Object> event = new SparseArray();
        event.put(0, 7);
        return (Throwable) this.handler.apply(event);
    }

    @Override
    public byte[] getPayload() {
        SparseArray<Object> event = new SparseArray();
        event.put(0, 5);
        return (byte[]) this.handler.apply(event);
    }

    @Override
    public int getCode() {
        SparseArray<Object> event = new SparseArray();
        event.put(0, 2);
        Object value = null;
        if ((value = this.handler.apply(event)) != null) {
            return (int) value;
        }
        return 0;
    }

    @Override
    public String getSource() {
        SparseArray<Object> event = new SparseArray();
        event.put(0, 6);
        return (String) this.handler.apply(event);
    }

}
