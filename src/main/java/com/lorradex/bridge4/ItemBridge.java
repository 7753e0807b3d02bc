/*
 * Carries ItemStore calls across a Function boundary. Op codes 1 to 4 stand for getItem, putItem,
 * getItemWithCallback and putItemWithCallback, with the key in slot 1 and the item and callback
 * after it. ResultHandler callbacks are converted both ways through FunctionResultHandler:
 * outgoing ones are wrapped before packing, and apply wraps incoming Functions back. The put
 * operations return null through apply, and codes -4 and -5 swap the handler or expose the current
 * target.
 */
package com.lorradex.bridge4;

import android.util.SparseArray;

import com.lorradex.meta.ClassMeta;
import com.lorradex.callback.FunctionResultHandler;
import com.lorradex.callback.ResultHandler;
import com.lorradex.service.ATSKeep;

import java.util.function.Function;

/**
 * Forwards ItemStore calls to a local delegate or, packed into a SparseArray
 * whose slot 0 holds the operation code, to a Function handler.
 */
@ClassMeta(value = {0, 1, 1941, 878})
@ATSKeep
public class ItemBridge implements ItemStore, Function{

    // Takes priority over handler in each ItemStore method; a -4 swap sets it to null.
    public volatile ItemStore delegate;
    public volatile Function handler;

    public ItemBridge(ItemStore delegate) {
        this.delegate = delegate;
    }

    public ItemBridge(Function handler) {
        this.handler = handler;
    }

    @Override
    @SuppressWarnings("SuspiciousMethodCalls")
    public Object apply(Object args) {
        SparseArray sp = (SparseArray) args;
        switch (((int) sp.get(0))) {
            // (int) unboxes slot 1, so the key must be present as an Integer; a missing key throws
            // NullPointerException.
            case 1: return getItem((int) sp.get(1));
            // putItem has no result, so code 2 falls through to the final return null.
            case 2: putItem((int) sp.get(1),sp.get(2));break;
            // Callbacks cross as Functions: an incoming Function is wrapped in
            // FunctionResultHandler to become a ResultHandler. Null stays null.
            case 3: return getItemWithCallback((int) sp.get(1),
                    (ResultHandler) ((sp.get(2) != null)?new FunctionResultHandler((Function)sp.get(2)):null));
            case 4: putItemWithCallback((int) sp.get(1),sp.get(2),
                    (ResultHandler) ((sp.get(3) != null)?new FunctionResultHandler((Function)sp.get(3)):null));
                break;
            case -4:
                // A null Function in slot 1 is ignored, keeping the current delegate.
                Function handler = (Function) sp.get(1);
                if (handler != null){
                    this.handler = handler;
                    this.delegate = null;
                }
                break;
            case -5:
                if (delegate != null){
                    return delegate;
                }
                return this.handler;
        }
        return null;
    }

    @Override
    public int hashCode(){
        // Hash and equality follow the wrapped target, handler first, then delegate.
        if (handler != null){
            return handler.hashCode();
        }
        if (delegate != null){
            return delegate.hashCode();
        }
        return super.hashCode();
    }

    @SuppressWarnings("SuspiciousMethodCalls")
    @Override
    public boolean equals(Object obj){
        if (obj == null){
            return false;
        }
        if (handler != null){
            return obj.equals(handler);
        }
        if (delegate != null){
            return obj.equals(delegate);
        }
        return super.equals(obj);
    }

    @Override
    public void putItemWithCallback(int key, Object item, ResultHandler callback) {
        ItemStore delegate = this.delegate;
        if (delegate != null){
            delegate.putItemWithCallback(key, item, callback);
            return;
        }
        SparseArray sparse = new SparseArray();
        sparse.put(0, 4);
        sparse.put(1, key);
        sparse.put(2, item);
        // The ResultHandler is wrapped so that the receiving apply, which casts slot 3 to Function
        // and wraps it again, gets a usable callback. A null callback stays null.
        sparse.put(3, (callback != null)?new FunctionResultHandler(callback):null);
        handler.apply(sparse);
    }

    @Override
    public Object getItem(int key) {
        // Copied to a local so a concurrent -4 swap between the check and the call cannot null it.
        ItemStore current = delegate;
        if (current != null){
            return current.getItem(key);
        }
        SparseArray sparse = new SparseArray();
        sparse.put(0, 1);
        sparse.put(1, key);
        // The reply is returned unconverted; with no delegate, handler must be set.
        return handler.apply(sparse);
    }

    @Override
    public void putItem(int key, Object obj) {
        ItemStore delegate = this.delegate;
        if (delegate != null){
            delegate.putItem(key, obj);
            return;
        }
        SparseArray sparse = new SparseArray();
        sparse.put(0, 2);
        sparse.put(1, key);
        sparse.put(2, obj);
        handler.apply(sparse);
    }

    @Override
    public Object getItemWithCallback(int key, ResultHandler callback) {
        ItemStore delegate = this.delegate;
        if (delegate != null){
            return delegate.getItemWithCallback(key, callback);
        }
        SparseArray sparse = new SparseArray();
        sparse.put(0, 3);
        sparse.put(1, key);
        // Same conversion as putItemWithCallback, but in slot 2 because no item is passed.
        sparse.put(2, (callback != null)?new FunctionResultHandler(callback):null);
        return handler.apply(sparse);
    }
}
