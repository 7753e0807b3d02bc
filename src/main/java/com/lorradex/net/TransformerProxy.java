/*
 * Bridges Transformer over a Function, with code 1 for transformRequest, code 2 for
 * transformResponse, and the argument under key 1. The argument and the result are both wrapped on
 * every crossing, builders in RequestBuilderProxy and responses in RemoteProxy, so each side works
 * with its own interface types.
 */
package com.lorradex.net;

import android.util.SparseArray;

import com.lorradex.meta.ClassMeta;
import com.lorradex.service.ATSKeep;

import java.util.function.Function;

@ATSKeep
@ClassMeta(value = {0, 1, 900, 611})
public class TransformerProxy implements Transformer, Function {
    public volatile Transformer target;
    public volatile Function handler;

    public TransformerProxy(Transformer listener) {
        this.target = listener;
    }

    public TransformerProxy(Function handler) {
        this.handler = handler;
    }

    @Override
    public Object apply(Object origin) {
        SparseArray<Object> event = (SparseArray<Object>) origin;
        switch ((int) event.get(0)) {
            case 1: {
                Object factory = null;
                // The incoming Function is wrapped as a RequestBuilder for target, and the result
                // from target is wrapped again as a Function for the reply; null stays null at
                // either step.
                if ((factory = event.get(1)) != null) {
                    factory = (new RequestBuilderProxy((Function) factory));
                }
                factory = this.target.transformRequest((RequestBuilder) factory);
                if (factory != null) {
                    factory = (new RequestBuilderProxy((RequestBuilder) factory));
                }
                return factory;
            }
            case 2: {
                Object data = null;
                if ((data = event.get(1)) != null) {
                    // Responses go through the same two steps, using RemoteProxy.
                    data = (new RemoteProxy((Function) data));
                }
                data = this.target.transformResponse((Response) data);
                if (data != null) {
                    data = (new RemoteProxy((Response) data));
                }
                return data;
            }
        }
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
    public RequestBuilder transformRequest(RequestBuilder factory) {
        SparseArray<Object> event = new SparseArray();
        event.put(0, 1);
        if (factory != null) {
            // The outgoing builder becomes a Function for case 1 on the other side, and the
            // Function that comes back is turned into a RequestBuilder again; a null reply returns
            // null.
            factory = (new RequestBuilderProxy((RequestBuilder) factory));
        }
        event.put(1, factory);
        Object value = null;
        if ((value = this.handler.apply(event)) != null) {
            value = (new RequestBuilderProxy((Function) value));
        }
        return (RequestBuilder) value;
    }

    @Override
    public Response transformResponse(Response data) {
        SparseArray<Object> event = new SparseArray();
        event.put(0, 2);
        if (data != null) {
            data = (new RemoteProxy((Response) data));
        }
        event.put(1, data);
        Object value = null;
        if ((value = this.handler.apply(event)) != null) {
            value = (new RemoteProxy((Function) value));
        }
        return (Response) value;
    }

}
