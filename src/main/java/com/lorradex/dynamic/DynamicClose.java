/*
 * A bare FrameLayout holding its root view; the constructor only passes its arguments up to
 * DynamicBaseWidgetImp.
 */
package com.lorradex.dynamic;

import android.content.Context;

import com.lorradex.model.WidgetModel;

/**
 * Close button widget.
 */
public class DynamicClose extends DynamicBaseWidgetImp {

    public DynamicClose(Context context, DynamicRootView rootView, WidgetModel model) {
        super(context, rootView, model);
    }
}
