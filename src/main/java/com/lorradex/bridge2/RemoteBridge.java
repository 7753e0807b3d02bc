/*
 * Lets a caller use an ImageEngine either directly or through an untyped Function channel. Each
 * forwarding method calls target straight away when one is set. Otherwise it packs an opcode at
 * key 0 and arguments at keys 1 to 3 of a SparseArray and passes that to handler. apply is the
 * receiving side: it unpacks the same opcodes and runs them on this bridge, so a bridge wrapping a
 * real engine can sit behind the handler of another bridge. Opcodes -5 and -4 are control messages
 * that read or swap the delegate.
 */
package com.lorradex.bridge2;

import android.util.SparseArray;

import com.lorradex.meta.ClassMeta;
import com.lorradex.service.ATSKeep;

import java.io.InputStream;
import java.util.function.Function;

@ClassMeta({0, 1, 16, 820})
@ATSKeep
public class RemoteBridge implements ImageEngine, Function {
    // Delegate used only while target is null. It is volatile so a swap made through opcode -4 on
    // one thread is seen by calls on other threads.
    public volatile Function handler;
    // Direct engine. When it is non-null it takes precedence over handler in every forwarding
    // method.
    public volatile ImageEngine target;

    public RemoteBridge(ImageEngine target) {
        this.target = target;
    }

    public RemoteBridge(Function handler) {
        this.handler = handler;
    }

    @Override
    public Object apply(Object object) {
        // Key 0 holds the opcode as an Integer and keys 1 to 3 hold the arguments, the same layout
        // the forwarding methods below build.
        SparseArray<Object> params = (SparseArray<Object>) object;
        int what = (Integer) params.get(0);
        switch (what) {
            // Opcode -5 returns the current delegate: the engine if one is set, otherwise the
            // handler.
            case -5: {
                if (target != null) {
                    return target;
                }
                return handler;
            }
            // Opcode -4 switches this bridge to channel mode. The new handler is kept and target
            // is cleared, so later calls go through the handler. A null handler leaves both fields
            // unchanged.
            case -4: {
                Function newHandler = (Function) params.get(1);
                if (newHandler != null) {
                    handler = newHandler;
                    target = null;
                }
                break;
            }
            case 1: {
                String name = (String) params.get(1);
                // The builder goes back wrapped, since the sender casts the reply to Function.
                RequestBuilder request = createRequest(name);
                return request == null ? null : new RequestBuilderProxy(request);
            }
            // Opcodes 2 to 5 are setters with no reply. They break out of the switch, so the
            // sender receives null.
            case 2: {
                Double density = (Double) params.get(1);
                setDensity(density);
                break;
            }
            case 3: {
                double zoom = ((Double) params.get(1)).doubleValue();
                setZoom(zoom);
                break;
            }
            case 4: {
                double alpha = (Double) params.get(1);
                setAlpha(alpha);
                break;
            }
            case 5: {
                clearAll();
                break;
            }
            case 6: {
                String namespace = (String) params.get(1);
                String key = (String) params.get(2);
                return openStream(namespace, key);
            }
            // Opcodes 6 to 8 carry a namespace and a key, plus a type string for 7 and 8, and
            // return the engine's result. Opcode 8 returns a boxed Boolean.
            case 7: {
                String namespace = (String) params.get(1);
                String key = (String) params.get(2);
                String type = (String) params.get(3);
                return openTaggedStream(namespace, key, type);
            }
            case 8: {
                String namespace = (String) params.get(1);
                String key = (String) params.get(2);
                String type = (String) params.get(3);
                return deleteEntry(namespace, key, type);
            }
        }
        // Unknown opcodes and all void operations end here with a null reply.
        return null;
    }

    // Hash and equality follow the delegate, checking handler before target, so a bridge hashes
    // like the object it wraps. With neither delegate set it falls back to identity.
    @Override
    public int hashCode() {
        if (handler != null) return handler.hashCode();
        else if (target != null) return target.hashCode();
        return super.hashCode();
    }

    @Override
    public boolean equals(Object object) {
        // equals asks the other object whether it equals the delegate, so the result depends on
        // that object's own equals.
        if (object == null) return false;
        if (handler != null) return object.equals(handler);
        else if (target != null) return object.equals(target);
        return super.equals(object);
    }

    @Override
    public void setDensity(double density) {
        // The volatile field is read once into a local so that a concurrent -4, which nulls
        // target, cannot land between the null check and the call. Every forwarding method below
        // repeats this pattern.
        ImageEngine target = this.target;
        if (target != null) target.setDensity(density);
        else {
            SparseArray<Object> params = new SparseArray<>();
            // Opcode 2 matches case 2 in apply, so a receiving bridge calls setDensity on its own
            // engine.
            params.put(0, 2);
            params.put(1, Double.valueOf(density));
            handler.apply(params);
        }
    }

    @Override
    public void setZoom(double zoom) {
        ImageEngine target = this.target;
        if (target != null) target.setZoom(zoom);
        else {
            SparseArray<Object> params = new SparseArray<>();
            params.put(0, 3);
            params.put(1, Double.valueOf(zoom));
            handler.apply(params);
        }
    }

    @Override
    public void clearAll() {
        ImageEngine target = this.target;
        if (target != null) target.clearAll();
        else {
            SparseArray<Object> params = new SparseArray<>();
            params.put(0, 5);
            handler.apply(params);
        }
    }

    @Override
    public InputStream openTaggedStream(String namespace, String key, String type) {
        ImageEngine target = this.target;
        if (target != null) {
            return target.openTaggedStream(namespace, key, type);
        } else {
            SparseArray<Object> params = new SparseArray<>();
            params.put(0, 7);
            params.put(1, namespace);
            params.put(2, key);
            params.put(3, type);
            return (InputStream) handler.apply(params);
        }
    }

    @Override
    public void setAlpha(double alpha) {
        ImageEngine target = this.target;
        if (target != null) target.setAlpha(alpha);
        else {
            SparseArray<Object> params = new SparseArray<>();
            params.put(0, 4);
            // Autoboxing stores a Double here, the same type that case 4 in apply casts to.
            params.put(1, alpha);
            handler.apply(params);
        }
    }

    @Override
    public InputStream openStream(String namespace, String key) {
        ImageEngine target = this.target;
        if (target != null) return target.openStream(namespace, key);
        else {
            SparseArray<Object> params = new SparseArray<>();
            params.put(0, 6);
            params.put(1, namespace);
            params.put(2, key);
            return (InputStream) handler.apply(params);
        }
    }

    @Override
    public RequestBuilder createRequest(String name) {
        ImageEngine target = this.target;
        if (target != null) {
            return target.createRequest(name);
        } else {
            SparseArray<Object> params = new SparseArray<>();
            params.put(0, 1);
            params.put(1, name);
            // The handler returns a Function, which is wrapped in a RequestBuilderProxy. A null
            // result stays null.
            Function callback = (Function) handler.apply(params);
            return callback == null ? null : new RequestBuilderProxy(callback);
        }
    }

    @Override
    public boolean deleteEntry(String namespace, String key, String type) {
        ImageEngine target = this.target;
        if (target != null) return target.deleteEntry(namespace, key, type);
        else {
            SparseArray<Object> params = new SparseArray<>();
            params.put(0, 8);
            params.put(1, namespace);
            params.put(2, key);
            params.put(3, type);
            // A null reply, which apply gives for an unknown opcode, counts as false instead of
            // being unboxed.
            Boolean result = (Boolean) handler.apply(params);
            return result == null ? false : result;
        }
    }
}
