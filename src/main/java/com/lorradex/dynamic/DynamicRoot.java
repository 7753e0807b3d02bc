/*
 * Adds no children itself; the constructor hands context, root view and model straight to
 * DynamicBaseWidgetImp.
 */
package com.lorradex.dynamic;

import android.content.Context;

import com.lorradex.model.WidgetModel;

/**
 * Root container widget.
 */
public class DynamicRoot extends DynamicBaseWidgetImp {

    public DynamicRoot(Context context, DynamicRootView rootView, WidgetModel model) {
        super(context, rootView, model);
    }
}
