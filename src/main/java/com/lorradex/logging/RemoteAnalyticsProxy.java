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

/**
 * This wraps either a local Analytics or a Function. Calls to the Function are packed into a
 * SparseArray: key 0 holds the opcode, and keys 1 and up hold the arguments in order. apply
 * unpacks the same codes, so sender and receiver numbering must agree.
 */
@ClassMeta(value = {0, 1, 1032, 5})
@ATSKeep
public class RemoteAnalyticsProxy implements Analytics, Function {
    
    // Both fields are volatile because case -4 can switch targets while other threads are calling.
    // Calls use delegate when it is set, otherwise transactor.
    public volatile Analytics delegate;

    public volatile Function transactor;

    public RemoteAnalyticsProxy(Analytics delegate) {
        this.delegate = delegate;
    }

    public RemoteAnalyticsProxy(Function transactor) {
        this.transactor = transactor;
    }

    @Override
    public Object apply(Object p) {
        SparseArray<Object> params = (SparseArray)p;
        // The opcode is unboxed from key 0, so a missing code throws. An unknown code falls
        // through and returns null.
        switch ((Integer)params.get(0x0)) {
            case 0x1: {
                Object var1 = params.get(0x1);
                Object var2 = params.get(0x2);
                // Callback arguments arrive as Functions and are rewrapped in the matching proxy
                // type so the local side sees the interface. A null argument stays null.
                initialize((Context)var1, var2 != null ? new SessionProxy((Function)var2) : null);
                break;
            }
            case 0x2: {
                Object var1 = params.get(0x1);
                Object var2 = params.get(0x2);
                track((String)var1, (String)var2);
                break;
            }
            case 0x3: {
                Object var1 = params.get(0x1);
                Object var2 = params.get(0x2);
                Object var3 = params.get(0x3);
                Object var4 = params.get(0x4);
                Object var5 = params.get(0x5);
                // Keys 3 and 4 must hold a Boolean and a Long; unboxing null throws.
                reportEvent((String)var1, (JSONObject)var2, ((Boolean)var3).booleanValue(), ((Long)var4).longValue(), var5 != null ? new EventSenderProxy((Function)var5) : null);
                break;
            }
            case 0x4: {
                Object var1 = params.get(0x1);
                Object var2 = params.get(0x2);
                setListener((String)var1, var2 != null ? new ReporterProxy((Function)var2) : null);
                break;
            }
            case 0x5: {
                Object var1 = params.get(0x1);
                Object var2 = params.get(0x2);
                setErrorListener((String)var1, var2 != null ? new ReporterProxy((Function)var2) : null);
                break;
            }
            case 0x6: {
                flush();
                break;
            }
            case 0x7: {
                Object var1 = params.get(0x1);
                setLevel(((Integer)var1).intValue());
                break;
            }
            case 0x8: {
                // getLevel on the sending side reads a null reply as 0.
                return getLevel();
            }
            case 0x9: {
                return getSessionId();
            }
            case 0xa: {
                Object var1 = params.get(0x1);
                setUserId((String)var1);
                break;
            }
            case 0xb: {
                Object var1 = params.get(0x1);
                setChannel((String)var1);
                break;
            }
            case 0xc: {
                Object var1 = params.get(0x1);
                Object var2 = params.get(0x2);
                setCallback((String)var1, var2 != null ? new JsonHandlerProxy((Function)var2) : null);
                break;
            }
            case 0xd: {
                Object var1 = params.get(0x1);
                setEndpoint((String)var1);
                break;
            }
            // This rebinds the proxy to a new transactor and drops delegate, so later calls are
            // forwarded. A null Function leaves the target unchanged.
            case -4: {
                Function var1 = (Function)params.get(0x1);
                if (var1 != null) {
                    transactor = var1;
                    delegate = null;
                }
                break;
            }
            // This returns the current target, with delegate taking precedence.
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

    @Override
    public int hashCode() {
        // The hash follows the wrapped target, transactor first, so proxies around the same target
        // hash alike.
        if (transactor != null) {
            return transactor.hashCode();
        }
        if (delegate != null) {
            return delegate.hashCode();
        }
        return super.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (transactor != null) {
            // The comparison is against the wrapped target, not this proxy, so a proxy matches the
            // object it wraps.
            return obj.equals(transactor);
        }
        if (delegate != null) {
            return obj.equals(delegate);
        }
        return super.equals(obj);
    }

    @Override
    public void flush() {
        Analytics delegate = this.delegate;
        if (delegate != null) {
            delegate.flush();
        } else {
            SparseArray<Object> params = new SparseArray<>();
            // Each opcode written here must equal the case label apply uses for the same method.
            params.put(0x0, 0x6);
            transactor.apply(params);
        }
    }

    @Override
    public void setChannel(String var1) {
        Analytics delegate = this.delegate;
        if (delegate != null) {
            delegate.setChannel(var1);
        } else {
						SparseArray<Object> params = new SparseArray<>();
						params.put(0x0, 0xb);
						params.put(0x1, var1);
						transactor.apply(params);
        }
    }

    @Override
    public void initialize(Context var1, Session var2) {
        Analytics delegate = this.delegate;
        if (delegate != null) {
            delegate.initialize(var1, var2);
        } else {
						SparseArray<Object> params = new SparseArray<>();
						params.put(0x0, 0x1);
						params.put(0x1, var1);
						// The local Session is wrapped in SessionProxy; the receiving apply casts
						// key 2 to Function.
						params.put(0x2, var2 != null ? new SessionProxy(var2) : null);
						transactor.apply(params);
        }
    }

    @Override
    public void setUserId(String var1) {
        Analytics delegate = this.delegate;
        if (delegate != null) {
            delegate.setUserId(var1);
        } else {
						SparseArray<Object> params = new SparseArray<>();
						params.put(0x0, 0xa);
						params.put(0x1, var1);
						transactor.apply(params);
        }
    }

    @Override
    public void track(String var1, String var2) {
        Analytics delegate = this.delegate;
        if (delegate != null) {
            delegate.track(var1, var2);
        } else {
						SparseArray<Object> params = new SparseArray<>();
						params.put(0x0, 0x2);
						params.put(0x1, var1);
						params.put(0x2, var2);
						transactor.apply(params);
        }
    }

    @Override
    public void setLevel(int var1) {
        Analytics delegate = this.delegate;
        if (delegate != null) {
            delegate.setLevel(var1);
        } else {
						SparseArray<Object> params = new SparseArray<>();
						params.put(0x0, 0x7);
						params.put(0x1, var1);
						transactor.apply(params);
        }
    }

    @Override
    public void setErrorListener(String var1, Reporter var2) {
        Analytics delegate = this.delegate;
        if (delegate != null) {
            delegate.setErrorListener(var1, var2);
        } else {
						SparseArray<Object> params = new SparseArray<>();
						params.put(0x0, 0x5);
						params.put(0x1, var1);
						params.put(0x2, var2 != null ? new ReporterProxy(var2) : null);
						transactor.apply(params);
        }
    }

    @Override
    public void reportEvent(String var1, JSONObject var2, boolean var3, long var4, EventSender var6) {
        Analytics delegate = this.delegate;
        if (delegate != null) {
            delegate.reportEvent(var1, var2, var3, var4, var6);
        } else {
						SparseArray<Object> params = new SparseArray<>();
						params.put(0x0, 0x3);
						params.put(0x1, var1);
						params.put(0x2, var2);
						params.put(0x3, var3);
						// The long is boxed to Long, which matches the cast in case 0x3.
						params.put(0x4, var4);
						params.put(0x5, var6 != null ? new EventSenderProxy(var6) : null);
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
						// The reply is cast to String; null passes through unchanged.
						return (String)transactor.apply(params);
        }
    }

    @Override
    public void setListener(String var1, Reporter var2) {
        Analytics delegate = this.delegate;
        if (delegate != null) {
            delegate.setListener(var1, var2);
        } else {
						SparseArray<Object> params = new SparseArray<>();
						params.put(0x0, 0x4);
						params.put(0x1, var1);
						params.put(0x2, var2 != null ? new ReporterProxy(var2) : null);
						transactor.apply(params);
        }
    }

    @Override
    public void setCallback(String var1, JsonHandler var2) {
        Analytics delegate = this.delegate;
        if (delegate != null) {
            delegate.setCallback(var1, var2);
        } else {
						SparseArray<Object> params = new SparseArray<>();
						params.put(0x0, 0xc);
						params.put(0x1, var1);
						params.put(0x2, var2 != null ? new JsonHandlerProxy(var2) : null);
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
						// A null reply, for example from an unknown opcode, reads as level 0.
						return result != null ? (Integer)result : 0;
        }
    }

    @Override
    public void setEndpoint(String var1) {
        Analytics delegate = this.delegate;
        if (delegate != null) {
            delegate.setEndpoint(var1);
        } else {
						SparseArray<Object> params = new SparseArray<>();
						params.put(0x0, 0xd);
						params.put(0x1, var1);
						transactor.apply(params);
        }
    }
}
