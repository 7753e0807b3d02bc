/*
 * Bridges RequestBuilder across a Function boundary. Around a Function, each setter sends its
 * action code at key 0 and its value at key 1, ignores the reply and returns this proxy, so a
 * chain of calls stays on the sending side and each call becomes one message. Around a local
 * builder, apply decodes the code, rewraps callback-style arguments in their own proxies and calls
 * the delegate. Only submit and into use the reply: it comes back as a Function and is rewrapped
 * as a RequestTicketProxy.
 */
package com.lorradex.bridge2;

import android.util.SparseArray;

import com.lorradex.meta.ClassMeta;
import com.lorradex.service.ATSKeep;

import java.util.function.Function;

@ClassMeta(
    ids = {0, 1, 16, 210}
)
@ATSKeep
public class RequestBuilderProxy implements RequestBuilder, Function {
    // Set only by the Function constructor; the setters, submit and into all send through it.
    public volatile Function function;
    // Set only by the builder constructor; apply calls it.
    public volatile RequestBuilder delegate;

    public RequestBuilderProxy(RequestBuilder delegate) {
        this.delegate = delegate;
    }
public RequestBuilderProxy(Function function) {
        this.function = function;
    }
// Code map: 1 submit with timeout, 2 submit, 3 into, 4 url, 5 tag, 6 cache info, 7 name, 8 scale
// type, 9 config, 10 width, 11 height, 12 rotation, 13 transform, 14 fade-in, 15 cacheable, 16
// executor, 17 error handler, 18 retry count, 19 priority, 20 no-cache, 21 listener, 22 debug.
// Other codes give null. These must match the numbers the methods below put at key 0.
@Override public Object apply(Object input) {
        SparseArray payload = (SparseArray) input;
        int action = (int) payload.get(0);
        switch (action) {
            case 1: {
                Object callback = payload.get(1);
                Object timeoutMs = payload.get(2);
                // Key 2 must hold an Integer, since the timeout is unboxed. The callback arrives
                // as the sender's CallbackProxy seen as a Function and is rewrapped, so the
                // delegate gets a ResultCallback.
                ImageOptions ticket = delegate.submit(callback != null ? new CallbackProxy((Function) callback) : null, (int) timeoutMs);
                // The ticket goes back as a RequestTicketProxy, which the sender casts to Function
                // and wraps again.
                return ticket != null ? new RequestTicketProxy(ticket) : null;
            }
            case 2: {
                Object callback = payload.get(1);
                ImageOptions ticket = delegate.submit(callback != null ? new CallbackProxy((Function) callback) : null);
                return ticket != null ? new RequestTicketProxy(ticket) : null;
            }
            case 3: {
                Object view = payload.get(1);
                // The ImageView is passed through as it is, with no proxy.
                ImageOptions ticket = delegate.into((android.widget.ImageView) view);
                return ticket != null ? new RequestTicketProxy(ticket) : null;
            }
            case 4: {
                Object url = payload.get(1);
                // Setter codes return the delegate's own builder without wrapping; the sending
                // setter discards it and returns itself.
                return delegate.setUrl((java.lang.String) url);
            }
            case 5: {
                Object tag = payload.get(1);
                return delegate.setTag((java.lang.String) tag);
            }
            case 6: {
                Object cacheInfo = payload.get(1);
                // Callback-style arguments (cache info, transform, error handler, listener) were
                // wrapped by the sender and are rewrapped here around the received Function; null
                // stays null.
                return delegate.setCacheInfo(cacheInfo != null ? new CacheInfoProxy((Function) cacheInfo) : null);
            }
            case 7: {
                Object name = payload.get(1);
                return delegate.setName((java.lang.String) name);
            }
            case 8: {
                Object scaleType = payload.get(1);
                return delegate.setScaleType((android.widget.ImageView.ScaleType) scaleType);
            }
            case 9: {
                Object config = payload.get(1);
                return delegate.setConfig((android.graphics.Bitmap.Config) config);
            }
            case 10: {
                Object width = payload.get(1);
                // Numbers and flags arrive boxed and are unboxed here; the sending setters always
                // put a boxed primitive, never null.
                return delegate.setWidth((int) width);
            }
            case 11: {
                Object height = payload.get(1);
                return delegate.setHeight((int) height);
            }
            case 12: {
                Object degrees = payload.get(1);
                return delegate.setRotation((int) degrees);
            }
            case 13: {
                Object request = payload.get(1);
                return delegate.setTransform(request != null ? new LoadRequestProxy((Function) request) : null);
            }
            case 14: {
                Object enabled = payload.get(1);
                return delegate.setFadeIn((boolean) enabled);
            }
            case 15: {
                Object cacheable = payload.get(1);
                return delegate.setCacheable((boolean) cacheable);
            }
            case 16: {
                Object executor = payload.get(1);
                return delegate.setExecutor((java.util.concurrent.ExecutorService) executor);
            }
            case 17: {
                Object handler = payload.get(1);
                return delegate.setErrorHandler(handler != null ? new BitmapTransformProxy((Function) handler) : null);
            }
            case 18: {
                Object count = payload.get(1);
                return delegate.setRetryCount((int) count);
            }
            case 19: {
                Object priority = payload.get(1);
                // Priority is cast to Integer and then unboxed to the int parameter.
                return delegate.setPriority((java.lang.Integer) priority);
            }
            case 20: {
                Object enabled = payload.get(1);
                return delegate.setNoCache((boolean) enabled);
            }
            case 21: {
                Object listener = payload.get(1);
                return delegate.setListener(listener != null ? new ListenerProxy((Function) listener) : null);
            }
            case 22: {
                Object enabled = payload.get(1);
                return delegate.setDebug((boolean) enabled);
            }
            default:
                return null;
        }
    }
@Override public int hashCode() {
        // Hashing and equality follow the wrapped object, so proxies of the same builder compare
        // equal.
        return function != null ? function.hashCode() : (delegate != null ? delegate.hashCode() : super.hashCode());
    }
@Override public boolean equals(Object obj) {
        return obj == null ? false : (function != null ? obj.equals(function) : (delegate != null ? obj.equals(delegate) : super.equals(obj)));
    }
@Override public RequestBuilder setConfig(android.graphics.Bitmap.Config config) {
        SparseArray payload = new SparseArray();
        payload.put(0, 9);
        payload.put(1, config);
        function.apply(payload);
            // Returns this proxy rather than the reply, which keeps the chain on this side.
            return this;
        }
@Override public RequestBuilder setFadeIn(boolean enabled) {
        SparseArray payload = new SparseArray();
        payload.put(0, 14);
        payload.put(1, enabled);
        function.apply(payload);
            return this;
        }
@Override public RequestBuilder setCacheInfo(CacheInfo info) {
        SparseArray payload = new SparseArray();
        payload.put(0, 6);
        // The local CacheInfo goes out as a CacheInfoProxy, so the far side can call back into it
        // through apply; the cast only types the null branch.
        payload.put(1, info != null ? new CacheInfoProxy(info) : (CacheInfo) null);
        function.apply(payload);
            return this;
        }
@Override public RequestBuilder setHeight(int height) {
        SparseArray payload = new SparseArray();
        payload.put(0, 11);
        payload.put(1, height);
        function.apply(payload);
            return this;
        }
@Override public ImageOptions submit(ResultCallback callback, int timeoutMs) {
        SparseArray payload = new SparseArray();
        payload.put(0, 1);
        payload.put(1, callback != null ? new CallbackProxy(callback) : (ResultCallback) null);
        // The timeout rides at key 2, after the callback at key 1.
        payload.put(2, timeoutMs);
        Object result = function.apply(payload);
        // A null reply, as when the far side's submit returned null, gives null rather than a
        // ticket.
        return result != null ? new RequestTicketProxy((Function) result) : null;
        }
@Override public RequestBuilder setRotation(int degrees) {
        SparseArray payload = new SparseArray();
        payload.put(0, 12);
        payload.put(1, degrees);
        function.apply(payload);
            return this;
        }
// Sends the flag under code 22 exactly as given.
@Override public RequestBuilder setDebug(boolean deny) {
        SparseArray payload = new SparseArray();
        payload.put(0, 22);
        payload.put(1, deny);
        function.apply(payload);
            return this;
        }
@Override public RequestBuilder setCacheable(boolean canCache) {
        SparseArray payload = new SparseArray();
        payload.put(0, 15);
        payload.put(1, canCache);
        function.apply(payload);
            return this;
        }
// Code 2 is the submit form without a timeout; the far side calls the one-argument submit.
@Override public ImageOptions submit(ResultCallback callback) {
        SparseArray payload = new SparseArray();
        payload.put(0, 2);
        payload.put(1, callback != null ? new CallbackProxy(callback) : (ResultCallback) null);
        Object result = function.apply(payload);
        return result != null ? new RequestTicketProxy((Function) result) : null;
        }
@Override public RequestBuilder setListener(Listener listener) {
        SparseArray payload = new SparseArray();
        payload.put(0, 21);
        // The listener is wrapped, so events fired on the far side come back through
        // ListenerProxy.apply as code 1.
        payload.put(1, listener != null ? new ListenerProxy(listener) : (Listener) null);
        function.apply(payload);
            return this;
        }
@Override public RequestBuilder setName(String name) {
        SparseArray payload = new SparseArray();
        payload.put(0, 7);
        payload.put(1, name);
        function.apply(payload);
            return this;
        }
@Override public RequestBuilder setTransform(LoadRequest request) {
        SparseArray payload = new SparseArray();
        payload.put(0, 13);
        // The LoadRequest is wrapped in a LoadRequestProxy so the far side can reach it through
        // Function calls.
        payload.put(1, request != null ? new LoadRequestProxy(request) : (LoadRequest) null);
        function.apply(payload);
            return this;
        }
@Override public RequestBuilder setTag(String tag) {
        SparseArray payload = new SparseArray();
        payload.put(0, 5);
        payload.put(1, tag);
        function.apply(payload);
            return this;
        }
@Override public RequestBuilder setPriority(int priority) {
        SparseArray payload = new SparseArray();
        payload.put(0, 19);
        payload.put(1, priority);
        // The int is boxed as an Integer, which matches the cast under code 19 in apply.
        function.apply(payload);
            return this;
        }
@Override public RequestBuilder setRetryCount(int count) {
        SparseArray payload = new SparseArray();
        payload.put(0, 18);
        payload.put(1, count);
        function.apply(payload);
            return this;
        }
@Override public RequestBuilder setScaleType(android.widget.ImageView.ScaleType type) {
        SparseArray payload = new SparseArray();
        payload.put(0, 8);
        payload.put(1, type);
        function.apply(payload);
            return this;
        }
@Override public RequestBuilder setNoCache(boolean enabled) {
        SparseArray payload = new SparseArray();
        payload.put(0, 20);
        payload.put(1, enabled);
        function.apply(payload);
            return this;
        }
@Override public RequestBuilder setWidth(int width) {
        SparseArray payload = new SparseArray();
        payload.put(0, 10);
        payload.put(1, width);
        function.apply(payload);
            return this;
        }
@Override public RequestBuilder setErrorHandler(BitmapTransformer handler) {
        SparseArray payload = new SparseArray();
        payload.put(0, 17);
        // Wrapped as a BitmapTransformProxy; the far side rewraps the Function it receives.
        payload.put(1, handler != null ? new BitmapTransformProxy(handler) : (BitmapTransformer) null);
        function.apply(payload);
            return this;
        }
@Override public RequestBuilder setExecutor(java.util.concurrent.ExecutorService executor) {
        SparseArray payload = new SparseArray();
        payload.put(0, 16);
        payload.put(1, executor);
        // The executor is passed through as it is, with no proxy.
        function.apply(payload);
            return this;
        }
@Override public ImageOptions into(android.widget.ImageView view) {
        SparseArray payload = new SparseArray();
        payload.put(0, 3);
        payload.put(1, view);
        Object result = function.apply(payload);
        // The into reply is rewrapped in the same way as a submit reply.
        return result != null ? new RequestTicketProxy((Function) result) : null;
        }
@Override public RequestBuilder setUrl(String url) {
        SparseArray payload = new SparseArray();
        payload.put(0, 4);
        payload.put(1, url);
        // Code 4 sets the URL; unlike submit, its reply is discarded.
        function.apply(payload);
            return this;
        }
}
