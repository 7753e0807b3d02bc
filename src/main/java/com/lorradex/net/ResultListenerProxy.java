/*
 * Passes CallbackHandler callbacks across a Function boundary. Code 1 carries onResult with the
 * response under key 1. Code 2 carries onError with the code, message and error under keys 1 to 3.
 * Responses travel wrapped in RemoteProxy on both sides, so each side sees the type it expects.
 */
package com.lorradex.net;

import android.util.SparseArray;

import com.lorradex.meta.ClassMeta;
import com.lorradex.service.ATSKeep;

import java.util.function.Function;

@ATSKeep
@ClassMeta(value = {0, 1, 900, 101})
public class ResultListenerProxy implements CallbackHandler, Function {
    public volatile CallbackHandler target;
    public volatile Function handler;

    public ResultListenerProxy(CallbackHandler listener) {
        this.target = listener;
    }

    public ResultListenerProxy(Function handler) {
        this.handler = handler;
    }

    @Override
    public Object apply(Object origin) {
        SparseArray<Object> event = (SparseArray<Object>) origin;
        switch ((int) event.get(0)) {
            case 1: {
                Object response = null;
                // The response arrives as the Function the sender built with RemoteProxy and is
                // wrapped back into a Response; null passes through.
                if ((response = event.get(1)) != null) {
                    response = (new RemoteProxy((Function) response));
                }
                this.target.onResult((Response) response);
                break;
            }
            case 2: {
                Object code = event.get(1);
                Object message = event.get(2);
                Object error = event.get(3);
                this.target.onError((int) code, (String) message, (Throwable) error);
                break;
            }
        }
        // Both callbacks are void, so apply returns null for every code.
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
    public void onError(int code, String message, Throwable error) {
        SparseArray<Object> event = new SparseArray();
        event.put(0, 2);
        // code is boxed to an Integer and unboxed by the (int) cast in case 2.
        event.put(1, code);
        event.put(2, message);
        event.put(3, error);
        this.handler.apply(event);
    }

    @Override
    public void onResult(Response response) {
        SparseArray<Object> event = new SparseArray();
        event.put(0, 1);
        // Wrapping the real Response turns it into a Function for case 1 on the receiving side;
        // onResult(null) sends null.
        if (response != null) {
            response = (new RemoteProxy((Response) response));
        }
        event.put(1, response);
        this.handler.apply(event);
    }

}
