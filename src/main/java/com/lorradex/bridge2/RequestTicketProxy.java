/*
 * Bridges the ImageOptions getters across a Function boundary. On the sending side each getter
 * puts an action code at key 0 and then casts or unboxes the reply; on the receiving side apply
 * maps the code to the local target's getter. RequestBuilderProxy creates these for the results of
 * submit and into.
 */
package com.lorradex.bridge2;

import android.util.SparseArray;

import com.lorradex.meta.ClassMeta;
import com.lorradex.service.ATSKeep;

import java.util.function.Function;

@ClassMeta(
    ids = {0, 1, 16, 247}
)
@ATSKeep
public class RequestTicketProxy implements ImageOptions, Function {
    // Set by the Function constructor; every getter sends through it.
    public volatile Function function;
    // Set by the ImageOptions constructor; apply reads from it.
    public volatile ImageOptions target;

    public RequestTicketProxy(ImageOptions target) {
        this.target = target;
    }
public RequestTicketProxy(Function function) {
        this.function = function;
    }
// Codes: 1 cache enabled, 2 path, 3 width, 4 height, 5 scale type, 6 placeholder, 7 tag, 8 bitmap
// config; unknown codes give null.
@Override public Object apply(Object input) {
        SparseArray payload = (SparseArray) input;
        int action = (int) payload.get(0);
        switch (action) {
            case 1:
                return target.isCacheEnabled();
            case 2:
                return target.getPath();
            case 3:
                return target.getWidth();
            case 4:
                return target.getHeight();
            case 5:
                return target.getScaleType();
            case 6:
                return target.getPlaceholder();
            case 7:
                return target.getTag();
            case 8:
                return target.getBitmapConfig();
            default:
                return null;
        }
    }
@Override public int hashCode() {
        return function != null ? function.hashCode() : (target != null ? target.hashCode() : super.hashCode());
    }
// Compares through the wrapped object, matching the hash code.
@Override public boolean equals(Object obj) {
        return obj == null ? false : (function != null ? obj.equals(function) : (target != null ? obj.equals(target) : super.equals(obj)));
    }
@Override public android.widget.ImageView.ScaleType getScaleType() {
        SparseArray payload = new SparseArray();
        payload.put(0, 5);
        // Object-typed replies go through a plain cast, so a null reply stays null.
        return (android.widget.ImageView.ScaleType) function.apply(payload);
    }
@Override public int getWidth() {
        SparseArray payload = new SparseArray();
        payload.put(0, 3);
        Object result = function.apply(payload);
        // A null reply gives a width of 0.
        return result != null ? (int) result : 0;
    }
@Override public String getPlaceholder() {
        SparseArray payload = new SparseArray();
        payload.put(0, 6);
        return (String) function.apply(payload);
    }
@Override public boolean isCacheEnabled() {
        SparseArray payload = new SparseArray();
        payload.put(0, 1);
        Object result = function.apply(payload);
        // A null reply reads as false.
        return result != null ? (boolean) result : false;
    }
@Override public int getHeight() {
        SparseArray payload = new SparseArray();
        payload.put(0, 4);
        Object result = function.apply(payload);
        return result != null ? (int) result : 0;
    }
@Override public android.graphics.Bitmap.Config getBitmapConfig() {
        SparseArray payload = new SparseArray();
        payload.put(0, 8);
        return (android.graphics.Bitmap.Config) function.apply(payload);
    }
@Override public String getPath() {
        SparseArray payload = new SparseArray();
        payload.put(0, 2);
        return (String) function.apply(payload);
    }
@Override public String getTag() {
        SparseArray payload = new SparseArray();
        payload.put(0, 7);
        return (String) function.apply(payload);
    }
}
