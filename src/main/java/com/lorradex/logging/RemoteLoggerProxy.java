/*
 * Lets a Logger be called through a Function, and a Function be called as a Logger, using a
 * SparseArray message with the opcode at key 0 and the arguments at keys 1 to 3 in parameter
 * order. Outgoing, every Logger method prefers the local delegate and otherwise packs its call for
 * the transactor. Incoming, apply unpacks a message and calls the matching method here, which
 * routes the same way. The opcode table in apply must stay in step with the outgoing methods,
 * since each side casts the positional values directly. Opcode -4 rebinds to a new transactor and
 * -5 reports the current target.
 */
package com.lorradex.logging;

import android.content.Context;
import android.util.SparseArray;

import com.lorradex.meta.ClassMeta;
import com.lorradex.service.ATSKeep;

import java.util.concurrent.ScheduledExecutorService;
import java.util.function.Function;

import org.json.JSONObject;

@ClassMeta(value = {0, 1, 1032, 26})
@ATSKeep
public class RemoteLoggerProxy implements Logger, Function {
    
    // Local Logger used whenever non-null; volatile so readers see it once opcode -4 clears it on
    // another thread.
    public volatile Logger delegate;

    // Receives packed calls whenever delegate is null; the first constructor leaves it null, and
    // opcode -4 is the only place it is replaced.
    public volatile Function transactor;

    public RemoteLoggerProxy(Logger delegate) {
        this.delegate = delegate;
    }

    public RemoteLoggerProxy(Function transactor) {
        this.transactor = transactor;
    }

    // Key 0 must be an Integer opcode. For example, {0:0xa, 1:"net", 2:"slow"} becomes warn("net",
    // "slow"). Only opcode 0x1 and -5 return a value; every other opcode, including unknown ones,
    // yields null.
    @Override
    public Object apply(Object p) {
        SparseArray<Object> params = (SparseArray)p;
        switch ((Integer)params.get(0x0)) {
            case 0x1: {
                Object context = params.get(0x1);
                Object config = params.get(0x2);
                // The boolean result is boxed so it can travel back through apply; initialize
                // below unboxes it and maps null to false.
                return Boolean.valueOf(initialize((Context)context, (JSONObject)config));
            }
            case 0x2: {
                Object service = params.get(0x1);
                setExecutor((ScheduledExecutorService)service);
                break;
            }
            case 0x3: {
                flush();
                break;
            }
            case 0x4: {
                Object level = params.get(0x1);
                // Key 1 is unboxed, so it must hold a non-null Integer.
                setLevel(((Integer)level).intValue());
                break;
            }
            case 0x5: {
                Object context = params.get(0x1);
                Object endpoint = params.get(0x2);
                Object apiVersion = params.get(0x3);
                configure((Context)context, (String)endpoint, (String)apiVersion);
                break;
            }
            case 0x6: {
                Object prefix = params.get(0x1);
                setPrefix((String)prefix);
                break;
            }
            case 0x7: {
                close();
                break;
            }
            case 0x8: {
                Object tag = params.get(0x1);
                Object message = params.get(0x2);
                debug((String)tag, (String)message);
                break;
            }
            case 0x9: {
                Object tag = params.get(0x1);
                Object message = params.get(0x2);
                info((String)tag, (String)message);
                break;
            }
            case 0xa: {
                Object tag = params.get(0x1);
                Object message = params.get(0x2);
                warn((String)tag, (String)message);
                break;
            }
            case 0xb: {
                Object tag = params.get(0x1);
                Object message = params.get(0x2);
                verbose((String)tag, (String)message);
                break;
            }
            // Calls carrying a Throwable take it at key 2 when there is no message, and at key 3
            // when a message sits at key 2.
            case 0xc: {
                Object tag = params.get(0x1);
                Object throwable = params.get(0x2);
                logError((String)tag, (Throwable)throwable);
                break;
            }
            case 0xd: {
                Object tag = params.get(0x1);
                Object message = params.get(0x2);
                Object throwable = params.get(0x3);
                logErrorMessage((String)tag, (String)message, (Throwable)throwable);
                break;
            }
            case 0xe: {
                Object tag = params.get(0x1);
                Object message = params.get(0x2);
                trace((String)tag, (String)message);
                break;
            }
            case 0xf: {
                Object tag = params.get(0x1);
                Object message = params.get(0x2);
                Object throwable = params.get(0x3);
                warnWithThrowable((String)tag, (String)message, (Throwable)throwable);
                break;
            }
            case 0x10: {
                Object tag = params.get(0x1);
                Object throwable = params.get(0x2);
                warnThrowable((String)tag, (Throwable)throwable);
                break;
            }
            case 0x11: {
                clear();
                break;
            }
            // Switches forwarding to the supplied Function and discards the delegate; a null value
            // is ignored, so the existing binding stays.
            case -4: {
                Function newTransactor = (Function)params.get(0x1);
                if (newTransactor != null) {
                    transactor = newTransactor;
                    delegate = null;
                }
                break;
            }
            // Returns the delegate if present, otherwise the transactor, so the other side can
            // unwrap this proxy to the object that actually handles calls.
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

    // Takes the hash of the wrapped transactor, else the delegate, so the proxy hashes like its
    // target; it uses the identity hash only when neither is set.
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

    // Defers to obj.equals on the wrapped transactor or delegate, so equality follows the target;
    // null gives false.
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
    public void warnWithThrowable(String tag, String message, Throwable throwable) {
        // Snapshot of the volatile delegate, taken once so the check and the call use the same
        // instance even if -4 runs concurrently; the other methods do the same under the name
        // delegate.
        Logger target = delegate;
        if (target != null) {
            target.warnWithThrowable(tag, message, throwable);
        } else {
						SparseArray<Object> params = new SparseArray<>();
						// Opcode 0xf with the message and throwable at keys 2 and 3 is the layout
						// that case 0xf reads back.
						params.put(0x0, 0xf);
						params.put(0x1, tag);
						params.put(0x2, message);
						params.put(0x3, throwable);
						transactor.apply(params);
        }
    }

    @Override
    public void warnThrowable(String tag, Throwable throwable) {
        Logger delegate = this.delegate;
        if (delegate != null) {
            delegate.warnThrowable(tag, throwable);
        } else {
						SparseArray<Object> params = new SparseArray<>();
						// Opcode 0x10 puts the throwable at key 2, unlike warnWithThrowable, which
						// puts it at key 3.
						params.put(0x0, 0x10);
						params.put(0x1, tag);
						params.put(0x2, throwable);
						transactor.apply(params);
        }
    }

    @Override
    public void flush() {
        Logger delegate = this.delegate;
        if (delegate != null) {
            delegate.flush();
        } else {
						SparseArray<Object> params = new SparseArray<>();
						// Flush is opcode 3 in this table but opcode 6 in RemoteAnalyticsProxy;
						// the two proxies number their calls separately.
						params.put(0x0, 0x3);
						transactor.apply(params);
        }
    }

    @Override
    public void close() {
        Logger delegate = this.delegate;
        if (delegate != null) {
            delegate.close();
        } else {
						SparseArray<Object> params = new SparseArray<>();
						// close (0x7) and clear (0x11) have no arguments, so only the opcode at
						// key 0 is sent.
						params.put(0x0, 0x7);
						transactor.apply(params);
        }
    }

    @Override
    public void info(String tag, String message) {
        Logger delegate = this.delegate;
        if (delegate != null) {
            delegate.info(tag, message);
        } else {
						SparseArray<Object> params = new SparseArray<>();
						params.put(0x0, 0x9);
						params.put(0x1, tag);
						params.put(0x2, message);
						transactor.apply(params);
        }
    }

    @Override
    public void trace(String tag, String message) {
        Logger delegate = this.delegate;
        if (delegate != null) {
            delegate.trace(tag, message);
        } else {
						SparseArray<Object> params = new SparseArray<>();
						params.put(0x0, 0xe);
						params.put(0x1, tag);
						params.put(0x2, message);
						transactor.apply(params);
        }
    }

    @Override
    public void warn(String tag, String message) {
        Logger delegate = this.delegate;
        if (delegate != null) {
            delegate.warn(tag, message);
        } else {
						SparseArray<Object> params = new SparseArray<>();
						params.put(0x0, 0xa);
						params.put(0x1, tag);
						params.put(0x2, message);
						transactor.apply(params);
        }
    }

    @Override
    public void verbose(String tag, String message) {
        Logger delegate = this.delegate;
        if (delegate != null) {
            delegate.verbose(tag, message);
        } else {
						SparseArray<Object> params = new SparseArray<>();
						params.put(0x0, 0xb);
						params.put(0x1, tag);
						params.put(0x2, message);
						transactor.apply(params);
        }
    }

    @Override
    public boolean initialize(Context context, JSONObject config) {
        Logger delegate = this.delegate;
        if (delegate != null) {
            return delegate.initialize(context, config);
        } else {
						SparseArray<Object> params = new SparseArray<>();
						params.put(0x0, 0x1);
						params.put(0x1, context);
						params.put(0x2, config);
						// The reply is expected to be the Boolean that case 0x1 returns.
						Object result = transactor.apply(params);
						// A null reply, which apply returns for unknown opcodes, is treated as
						// false.
						return result != null ? (Boolean)result : false;
        }
    }

    @Override
    public void setLevel(int level) {
        Logger delegate = this.delegate;
        if (delegate != null) {
            delegate.setLevel(level);
        } else {
						SparseArray<Object> params = new SparseArray<>();
						params.put(0x0, 0x4);
						// The int is autoboxed, matching the Integer unboxing in case 0x4.
						params.put(0x1, level);
						transactor.apply(params);
        }
    }

    @Override
    public void debug(String tag, String message) {
        Logger delegate = this.delegate;
        if (delegate != null) {
            delegate.debug(tag, message);
        } else {
						SparseArray<Object> params = new SparseArray<>();
						// debug, info, warn, verbose and trace share the layout of tag at key 1
						// and message at key 2, differing only in opcodes 0x8, 0x9, 0xa, 0xb and
						// 0xe.
						params.put(0x0, 0x8);
						params.put(0x1, tag);
						params.put(0x2, message);
						transactor.apply(params);
        }
    }

    @Override
    public void logErrorMessage(String tag, String message, Throwable throwable) {
        Logger delegate = this.delegate;
        if (delegate != null) {
            delegate.logErrorMessage(tag, message, throwable);
        } else {
						SparseArray<Object> params = new SparseArray<>();
						params.put(0x0, 0xd);
						params.put(0x1, tag);
						params.put(0x2, message);
						params.put(0x3, throwable);
						transactor.apply(params);
        }
    }

    @Override
    public void logError(String tag, Throwable throwable) {
        Logger delegate = this.delegate;
        if (delegate != null) {
            delegate.logError(tag, throwable);
        } else {
						SparseArray<Object> params = new SparseArray<>();
						params.put(0x0, 0xc);
						params.put(0x1, tag);
						params.put(0x2, throwable);
						transactor.apply(params);
        }
    }

    @Override
    public void configure(Context context, String endpoint, String apiVersion) {
        Logger delegate = this.delegate;
        if (delegate != null) {
            delegate.configure(context, endpoint, apiVersion);
        } else {
						SparseArray<Object> params = new SparseArray<>();
						params.put(0x0, 0x5);
						// Context, endpoint and apiVersion fill keys 1 to 3 in parameter order,
						// matching case 0x5.
						params.put(0x1, context);
						params.put(0x2, endpoint);
						params.put(0x3, apiVersion);
						transactor.apply(params);
        }
    }

    @Override
    public void setPrefix(String prefix) {
        Logger delegate = this.delegate;
        if (delegate != null) {
            delegate.setPrefix(prefix);
        } else {
						SparseArray<Object> params = new SparseArray<>();
						params.put(0x0, 0x6);
						params.put(0x1, prefix);
						transactor.apply(params);
        }
    }

    @Override
    public void clear() {
        Logger delegate = this.delegate;
        if (delegate != null) {
            delegate.clear();
        } else {
						SparseArray<Object> params = new SparseArray<>();
						params.put(0x0, 0x11);
						transactor.apply(params);
        }
    }

    @Override
    public void setExecutor(ScheduledExecutorService service) {
        Logger delegate = this.delegate;
        if (delegate != null) {
            delegate.setExecutor(service);
        } else {
						SparseArray<Object> params = new SparseArray<>();
						params.put(0x0, 0x2);
						// The executor is placed in the array as is and cast back to
						// ScheduledExecutorService in case 0x2.
						params.put(0x1, service);
						transactor.apply(params);
        }
    }
}
