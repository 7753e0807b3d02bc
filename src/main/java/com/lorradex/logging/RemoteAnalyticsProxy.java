/*
 * Carries Analytics calls across a Function boundary in both directions as a SparseArray, with an
 * integer opcode at key 0 and the arguments at keys 1 onward in parameter order. Each Analytics
 * method calls the local delegate when one is set and otherwise packs its call for the transactor.
 * In the other direction, apply unpacks an array, wraps received Functions in the matching proxy
 * type, and calls the same method on this instance, which then routes as above. Opcode -4 replaces
 * the transactor and -5 exposes the current target.
 */
package com.lorradex.logging;

import android.content.Context;
import android.util.SparseArray;

import com.lorradex.events.JsonHandler;
import com.lorradex.events.JsonHandlerProxy;
import com.lorradex.events.EventSender;
import com.lorradex.events.EventSenderProxy;
import com.lorradex.events.Reporter;
import com.lorradex.events.ReporterProxy;
import com.lorradex.events.Session;
import com.lorradex.events.SessionProxy;
import com.lorradex.meta.ClassMeta;
import com.lorradex.service.ATSKeep;

import java.util.function.Function;

import org.json.JSONObject;

@ClassMeta(value = {0, 1, 1032, 5})
@ATSKeep
public class RemoteAnalyticsProxy implements Analytics, Function {
    
    // Local implementation that takes priority over transactor; set by the first constructor and
    // cleared by opcode -4. It is volatile so a swap made on one thread is seen by the others.
    public volatile Analytics delegate;

    // Receives packed calls whenever delegate is null; opcode -4 is the only place it is replaced
    // after construction.
    public volatile Function transactor;

    // Wraps a local implementation; transactor stays null until opcode -4 arrives.
    public RemoteAnalyticsProxy(Analytics delegate) {
        this.delegate = delegate;
    }

    // Wraps a Function from the other side, so every call is packed and forwarded to it.
    public RemoteAnalyticsProxy(Function transactor) {
        this.transactor = transactor;
    }

    // Key 0 must hold an Integer opcode, and each case casts keys 1 onward to the parameter types
    // of the matching method, so senders must use the numbering of the outgoing methods below. For
    // example, {0:7, 1:3} becomes setLevel(3). Void calls and opcodes with no case return null.
    @Override
    public Object apply(Object p) {
        SparseArray<Object> params = (SparseArray)p;
        switch ((Integer)params.get(0x0)) {
            case 0x1: {
                Object context = params.get(0x1);
                Object session = params.get(0x2);
                // A received session arrives as a Function and is wrapped in SessionProxy so
                // initialize gets a Session; null stays null.
                initialize((Context)context, session != null ? new SessionProxy((Function)session) : null);
                break;
            }
            case 0x2: {
                Object event = params.get(0x1);
                Object stage = params.get(0x2);
                track((String)event, (String)stage);
                break;
            }
            case 0x3: {
                Object eventName = params.get(0x1);
                Object data = params.get(0x2);
                Object sync = params.get(0x3);
                Object timestamp = params.get(0x4);
                Object sender = params.get(0x5);
                // Keys 3 and 4 are unboxed, so they must hold a non-null Boolean and Long.
                reportEvent((String)eventName, (JSONObject)data, ((Boolean)sync).booleanValue(), ((Long)timestamp).longValue(), sender != null ? new EventSenderProxy((Function)sender) : null);
                break;
            }
            case 0x4: {
                Object path = params.get(0x1);
                Object listener = params.get(0x2);
                setListener((String)path, listener != null ? new ReporterProxy((Function)listener) : null);
                break;
            }
            case 0x5: {
                Object path = params.get(0x1);
                Object listener = params.get(0x2);
                setErrorListener((String)path, listener != null ? new ReporterProxy((Function)listener) : null);
                break;
            }
            case 0x6: {
                flush();
                break;
            }
            case 0x7: {
                Object level = params.get(0x1);
                setLevel(((Integer)level).intValue());
                break;
            }
            case 0x8: {
                // The level is autoboxed to Integer, and getLevel on the sending side unboxes it.
                return getLevel();
            }
            case 0x9: {
                return getSessionId();
            }
            case 0xa: {
                Object id = params.get(0x1);
                setUserId((String)id);
                break;
            }
            case 0xb: {
                Object id = params.get(0x1);
                setChannel((String)id);
                break;
            }
            case 0xc: {
                Object fetcherKey = params.get(0x1);
                Object callback = params.get(0x2);
                setCallback((String)fetcherKey, callback != null ? new JsonHandlerProxy((Function)callback) : null);
                break;
            }
            case 0xd: {
                Object endpoint = params.get(0x1);
                setEndpoint((String)endpoint);
                break;
            }
            // Rebinds the proxy to the new Function and drops the delegate, so every later call is
            // packed for it; a null entry leaves both fields unchanged.
            case -4: {
                Function newTransactor = (Function)params.get(0x1);
                if (newTransactor != null) {
                    transactor = newTransactor;
                    delegate = null;
                }
                break;
            }
            // Returns the object this proxy currently forwards to, preferring the delegate, so the
            // other side can recover the underlying target.
            case -5: {
                if (delegate != null) {
                    return delegate;
                } else {
                    return transactor;
                }
            }
        }
        return null;
    }

    // Hashes as the wrapped transactor, else the delegate, so a proxy falls in the same hash
    // bucket as what it wraps; with neither set it uses the identity hash.
    @Override
    public int hashCode() {
        if (transactor != null) {
            return transactor.hashCode();
        }
        if (delegate != null) {
            return delegate.hashCode();
        }
        return super.hashCode();
    }

    // Asks obj whether it equals the wrapped transactor, else the delegate, so equality follows
    // the wrapped object rather than this proxy; null is never equal.
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (transactor != null) {
            return obj.equals(transactor);
        }
        if (delegate != null) {
            return obj.equals(delegate);
        }
        return super.equals(obj);
    }

    @Override
    public void flush() {
        // Reads the volatile field once into a local, so a concurrent opcode -4 cannot clear it
        // between the null check and the call.
        Analytics delegate = this.delegate;
        if (delegate != null) {
            delegate.flush();
        } else {
            // Opcode 6 matches case 0x6 in apply; flush has no arguments, so only key 0 is set.
            SparseArray<Object> params = new SparseArray<>();
            params.put(0x0, 0x6);
            transactor.apply(params);
        }
    }

    @Override
    public void setChannel(String id) {
        Analytics delegate = this.delegate;
        if (delegate != null) {
            delegate.setChannel(id);
        } else {
						SparseArray<Object> params = new SparseArray<>();
						params.put(0x0, 0xb);
						params.put(0x1, id);
						transactor.apply(params);
        }
    }

    @Override
    public void initialize(Context context, Session session) {
        Analytics delegate = this.delegate;
        if (delegate != null) {
            delegate.initialize(context, session);
        } else {
						SparseArray<Object> params = new SparseArray<>();
						params.put(0x0, 0x1);
						params.put(0x1, context);
						// Outgoing callbacks are wrapped in the proxy type built from the
						// interface, matching apply, which builds the same type from a received
						// Function.
						params.put(0x2, session != null ? new SessionProxy(session) : null);
						transactor.apply(params);
        }
    }

    @Override
    public void setUserId(String id) {
        Analytics delegate = this.delegate;
        if (delegate != null) {
            delegate.setUserId(id);
        } else {
						SparseArray<Object> params = new SparseArray<>();
						params.put(0x0, 0xa);
						params.put(0x1, id);
						transactor.apply(params);
        }
    }

    @Override
    public void track(String event, String stage) {
        Analytics delegate = this.delegate;
        if (delegate != null) {
            delegate.track(event, stage);
        } else {
						SparseArray<Object> params = new SparseArray<>();
						params.put(0x0, 0x2);
						params.put(0x1, event);
						params.put(0x2, stage);
						transactor.apply(params);
        }
    }

    @Override
    public void setLevel(int level) {
        Analytics delegate = this.delegate;
        if (delegate != null) {
            delegate.setLevel(level);
        } else {
						SparseArray<Object> params = new SparseArray<>();
						params.put(0x0, 0x7);
						params.put(0x1, level);
						transactor.apply(params);
        }
    }

    @Override
    public void setErrorListener(String path, Reporter listener) {
        Analytics delegate = this.delegate;
        if (delegate != null) {
            delegate.setErrorListener(path, listener);
        } else {
						SparseArray<Object> params = new SparseArray<>();
						params.put(0x0, 0x5);
						params.put(0x1, path);
						// Error listeners use opcode 5 and plain listeners opcode 4, both with a
						// ReporterProxy at key 2.
						params.put(0x2, listener != null ? new ReporterProxy(listener) : null);
						transactor.apply(params);
        }
    }

    @Override
    public void reportEvent(String eventName, JSONObject data, boolean sync, long timestamp, EventSender sender) {
        Analytics delegate = this.delegate;
        if (delegate != null) {
            delegate.reportEvent(eventName, data, sync, timestamp, sender);
        } else {
						SparseArray<Object> params = new SparseArray<>();
						params.put(0x0, 0x3);
						params.put(0x1, eventName);
						params.put(0x2, data);
						params.put(0x3, sync);
						params.put(0x4, timestamp);
						// The boolean and long are autoboxed into the array, matching the Boolean
						// and Long unboxing in case 0x3.
						params.put(0x5, sender != null ? new EventSenderProxy(sender) : null);
						transactor.apply(params);
        }
    }

    @Override
    public String getSessionId() {
        Analytics delegate = this.delegate;
        if (delegate != null) {
            return delegate.getSessionId();
        } else {
						SparseArray<Object> params = new SparseArray<>();
						params.put(0x0, 0x9);
						// The reply is cast straight to String, so a null reply gives a null
						// session id.
						return (String)transactor.apply(params);
        }
    }

    @Override
    public void setListener(String path, Reporter listener) {
        Analytics delegate = this.delegate;
        if (delegate != null) {
            delegate.setListener(path, listener);
        } else {
						SparseArray<Object> params = new SparseArray<>();
						params.put(0x0, 0x4);
						params.put(0x1, path);
						params.put(0x2, listener != null ? new ReporterProxy(listener) : null);
						transactor.apply(params);
        }
    }

    @Override
    public void setCallback(String fetcherKey, JsonHandler callback) {
        Analytics delegate = this.delegate;
        if (delegate != null) {
            delegate.setCallback(fetcherKey, callback);
        } else {
						SparseArray<Object> params = new SparseArray<>();
						params.put(0x0, 0xc);
						params.put(0x1, fetcherKey);
						params.put(0x2, callback != null ? new JsonHandlerProxy(callback) : null);
						transactor.apply(params);
        }
    }

    @Override
    public int getLevel() {
        Analytics delegate = this.delegate;
        if (delegate != null) {
            return delegate.getLevel();
        } else {
						SparseArray<Object> params = new SparseArray<>();
						params.put(0x0, 0x8);
						Object result = transactor.apply(params);
						// A null reply from the transactor yields level 0 instead of failing to
						// unbox.
						return result != null ? (Integer)result : 0;
        }
    }

    @Override
    public void setEndpoint(String endpoint) {
        Analytics delegate = this.delegate;
        if (delegate != null) {
            delegate.setEndpoint(endpoint);
        } else {
						SparseArray<Object> params = new SparseArray<>();
						params.put(0x0, 0xd);
						params.put(0x1, endpoint);
						transactor.apply(params);
        }
    }
}
