/*
 * Bridges a ClientFactory whose calls open storage and channel objects for a given Preferences. On
 * the calling side, each open method sends the Preferences key instead of the object and boxes its
 * int argument. It then wraps the Function reply in a PreferencesStorageWrapper,
 * EditorStorageWrapper or InputChannelProxy. On the receiving side, apply resolves the key through
 * ServiceLocator, calls the matching open method on this proxy, and wraps the result the same way
 * before returning it. When a local delegate is set, it is called directly and nothing is
 * converted.
 */
package com.lorradex.bridge4;

import android.util.SparseArray;

import com.lorradex.meta.ClassMeta;
import com.lorradex.service.ATSKeep;
import com.lorradex.service.ServiceLocator;
import com.lorradex.prefs.EditorStorage;
import com.lorradex.prefs.EditorStorageWrapper;
import com.lorradex.prefs.InputChannel;
import com.lorradex.prefs.InputChannelProxy;
import com.lorradex.storage.PreferencesStorage;
import com.lorradex.prefs.PreferencesStorageWrapper;

import java.util.Map;
import java.util.function.Function;

// Forwards calls to a local delegate or, as numbered SparseArray messages, to a bridged Function.
// Preferences travel across the bridge as their key and are resolved again on the receiving side.
@ClassMeta(value = {0, 1, 1941, 990})
@ATSKeep
public class ClientProxy
        implements ClientFactory, Function {
    // Ids 1 to 6 name the six open methods and must match the ids the other side sends and
    // dispatches on.
    public static final int METH_OPEN_CHANNEL_STORAGE = 6;
    public static final int METH_OPEN_OUTPUT_STORAGE = 2;
    public static final int METH_OPEN_CHANNEL = 3;
    public static final int METH_OPEN_INPUT_CHANNEL = 4;
    public static final int METH_OPEN_OUTPUT_CHANNEL = 5;
    public static final int METH_OPEN_INPUT_STORAGE = 1;

    // Control ids that only apply handles: -5 reads the current target, and -4 rebinds to the
    // Function in slot 1.
    public static final int METH_DELEGATE = -5;
    public static final int METH_BIND = -4;
    // Each constructor sets one of these fields. METH_BIND replaces handler and clears delegate,
    // after which every call crosses the bridge.
    public volatile Function handler;
    public volatile ClientFactory delegate;

    public ClientProxy(Function binder) {
        super();
        this.handler = binder;
    }

    public ClientProxy(ClientFactory listener) {
        super();
        this.delegate = (ClientFactory) listener;
    }

    // Receiving end: the key in slot 1 is turned back into a Preferences through ServiceLocator,
    // and a null key stays null. Results go back wrapped in their proxies, the Function form the
    // calling side wraps again; a null result stays null.
    @Override
    public Object apply(Object data) {
        SparseArray<Object> out = null;
        SparseArray<Object> in = (SparseArray<Object>) data;
        Object i0 = null, i1 = null, i2 = null, i3 = null;
        // Slot 0 must be an Integer. The other slots follow the layout that the forwarding methods
        // below write.
        Integer id = (Integer) in.get(0);

        switch (id.intValue()) {
            case METH_DELEGATE: // delegate
                return delegate != null ? delegate : handler;

            case METH_BIND: {
                Function function = (Function) in.get(1);
                // A null Function is ignored, and the proxy stays bound as before.
                if (function != null) {
                    handler = function;
                    delegate = null;
                }
                break;
            }
            case METH_OPEN_CHANNEL_STORAGE: // openChannelStorage
                i0 = in.get(1);
                // Only a non-null key is resolved. The result of ServiceLocator.resolve is cast to
                // Preferences, so for that key it must return that type.
                i0 = (i0 != null) ? ServiceLocator.resolve((String) i0) : null;
                i1 = in.get(2);
                i2 = in.get(3);
                i3 = in.get(4);
                // Slot 3 is unboxed, so the four-argument calls need an Integer there; the calling
                // side always boxes a2 into it. The Map from slot 4 is passed on as sent.
                PreferencesStorage channelStorage = openChannelStorage((Preferences) i0, (String) i1, ((Integer) i2).intValue(), (Map) i3);
                // Example: a non-null storage comes back as new
                // PreferencesStorageWrapper(storage). The calling side casts that to Function and
                // wraps it again into a PreferencesStorage.
                return channelStorage != null ? new PreferencesStorageWrapper(channelStorage) : null;
            case METH_OPEN_OUTPUT_STORAGE: // openOutputStorage
                i0 = in.get(1);
                i0 = (i0 != null) ? ServiceLocator.resolve((String) i0) : null;
                i1 = in.get(2);
                EditorStorage outputStorage = openOutputStorage((Preferences) i0, (String) i1);
                return outputStorage != null ? new EditorStorageWrapper(outputStorage) : null;
            case METH_OPEN_CHANNEL: // openChannel
                i0 = in.get(1);
                i0 = (i0 != null) ? ServiceLocator.resolve((String) i0) : null;
                i1 = in.get(2);
                PreferencesStorage channel = openChannel((Preferences) i0, (String) i1);
                return channel != null ? new PreferencesStorageWrapper(channel) : null;
            case METH_OPEN_INPUT_CHANNEL: // openInputChannel
                i0 = in.get(1);
                i0 = (i0 != null) ? ServiceLocator.resolve((String) i0) : null;
                i1 = in.get(2);
                i2 = in.get(3);
                i3 = in.get(4);
                InputChannel inputChannel = openInputChannel((Preferences) i0, (String) i1, ((Integer) i2).intValue(), (Map) i3);
                // InputChannel results travel as InputChannelProxy, while storage and editor
                // results use the two wrapper classes.
                return inputChannel != null ? new InputChannelProxy(inputChannel) : null;
            case METH_OPEN_OUTPUT_CHANNEL: // openOutputChannel
                i0 = in.get(1);
                i0 = (i0 != null) ? ServiceLocator.resolve((String) i0) : null;
                i1 = in.get(2);
                i2 = in.get(3);
                i3 = in.get(4);
                EditorStorage outputChannel = openOutputChannel((Preferences) i0, (String) i1, ((Integer) i2).intValue(), (Map) i3);
                return outputChannel != null ? new EditorStorageWrapper(outputChannel) : null;
            case METH_OPEN_INPUT_STORAGE: // openInputStorage
                i0 = in.get(1);
                i0 = (i0 != null) ? ServiceLocator.resolve((String) i0) : null;
                i1 = in.get(2);
                InputChannel inputStorage = openInputStorage((Preferences) i0, (String) i1);
                return inputStorage != null ? new InputChannelProxy(inputStorage) : null;
            default:
        }
        // Only METH_BIND and unknown ids reach this point, and both answer null.
        return out;
    }

    @Override
    public int hashCode() {
        // Hash and equality defer to handler first, then delegate. For two proxies on the same
        // Function, p.equals(q) becomes q.equals(handler), which reduces to that Function compared
        // with itself.
        if (handler != null) {
            return handler.hashCode();
        } else if (delegate != null) {
            return delegate.hashCode();
        } else {
            return super.hashCode();
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        } else if (handler != null) {
            return obj.equals(handler);
        } else if (delegate != null) {
            return obj.equals(delegate);
        } else {
            return super.equals(obj);
        }
    }

    @Override
    public PreferencesStorage openChannelStorage(Preferences a0, String a1, int a2, Map a3) {
        ClientFactory delegate;
        // delegate is read once into a local, so a METH_BIND on another thread cannot null it
        // between the check and the call.
        if ((delegate = this.delegate) != null) {
            return delegate.openChannelStorage(a0, a1, a2, a3);
        } else {
            SparseArray<Object> inp = new SparseArray<Object>();
            inp.put(0, METH_OPEN_CHANNEL_STORAGE);
            // The Preferences is sent as its key, because the other side rebuilds it through
            // ServiceLocator. A null Preferences sends a null key and arrives as null.
            inp.put(1, (a0 != null ? a0.getKey() : null));
            inp.put(2, a1);
            // Boxed because the receiver unboxes slot 3 with intValue.
            inp.put(3, Integer.valueOf(a2));
            inp.put(4, a3);
            Object result;
            // A null reply stays null. Any other reply must be a Function, which the wrapper
            // adapts back into a PreferencesStorage.
            return (result = handler.apply(inp)) != null ? new PreferencesStorageWrapper((Function) result) : null;
        }
    }

    @Override
    public EditorStorage openOutputStorage(Preferences a0, String a1) {
        ClientFactory delegate;
        if ((delegate = this.delegate) != null) {
            return delegate.openOutputStorage(a0, a1);
        } else {
            SparseArray<Object> inp = new SparseArray<Object>();
            inp.put(0, METH_OPEN_OUTPUT_STORAGE);
            inp.put(1, (a0 != null ? a0.getKey() : null));
            inp.put(2, a1);
            Object result;
            // Returns an EditorStorage adapted from the reply Function, or null when the other
            // side returned null.
            return (result = handler.apply(inp)) != null ? new EditorStorageWrapper((Function) result) : null;
        }
    }

    @Override
    public PreferencesStorage openChannel(Preferences a0, String a1) {
        ClientFactory delegate;
        if ((delegate = this.delegate) != null) {
            return delegate.openChannel(a0, a1);
        } else {
            SparseArray<Object> inp = new SparseArray<Object>();
            inp.put(0, METH_OPEN_CHANNEL);
            inp.put(1, (a0 != null ? a0.getKey() : null));
            inp.put(2, a1);
            Object result;
            return (result = handler.apply(inp)) != null ? new PreferencesStorageWrapper((Function) result) : null;
        }
    }

    @Override
    public InputChannel openInputChannel(Preferences a0, String a1, int a2, Map a3) {
        ClientFactory delegate;
        if ((delegate = this.delegate) != null) {
            return delegate.openInputChannel(a0, a1, a2, a3);
        } else {
            SparseArray<Object> inp = new SparseArray<Object>();
            inp.put(0, METH_OPEN_INPUT_CHANNEL);
            // Uses the same five-slot layout as openChannelStorage: key, String, boxed int and
            // Map.
            inp.put(1, (a0 != null ? a0.getKey() : null));
            inp.put(2, a1);
            inp.put(3, Integer.valueOf(a2));
            inp.put(4, a3);
            Object result;
            // The reply is adapted by InputChannelProxy, matching the InputChannelProxy that the
            // receiving side returns for this id.
            return (result = handler.apply(inp)) != null ? new InputChannelProxy((Function) result) : null;
        }
    }

    @Override
    public EditorStorage openOutputChannel(Preferences a0, String a1, int a2, Map a3) {
        ClientFactory delegate;
        if ((delegate = this.delegate) != null) {
            return delegate.openOutputChannel(a0, a1, a2, a3);
        } else {
            SparseArray<Object> inp = new SparseArray<Object>();
            inp.put(0, METH_OPEN_OUTPUT_CHANNEL);
            inp.put(1, (a0 != null ? a0.getKey() : null));
            inp.put(2, a1);
            inp.put(3, Integer.valueOf(a2));
            inp.put(4, a3);
            Object result;
            return (result = handler.apply(inp)) != null ? new EditorStorageWrapper((Function) result) : null;
        }
    }

    @Override
    public InputChannel openInputStorage(Preferences a0, String a1) {
        ClientFactory delegate;
        if ((delegate = this.delegate) != null) {
            return delegate.openInputStorage(a0, a1);
        } else {
            SparseArray<Object> inp = new SparseArray<Object>();
            inp.put(0, METH_OPEN_INPUT_STORAGE);
            // Two-slot form with only the key and the String, so the receiver reads nothing past
            // slot 2 for id 1.
            inp.put(1, (a0 != null ? a0.getKey() : null));
            inp.put(2, a1);
            Object result;
            return (result = handler.apply(inp)) != null ? new InputChannelProxy((Function) result) : null;
        }
    }
}
