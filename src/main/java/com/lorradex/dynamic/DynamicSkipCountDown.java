/*
 * Holds no countdown or timer state; it is the plain inherited container, built by forwarding the
 * constructor arguments.
 */
package com.lorradex.dynamic;

import android.content.Context;

import com.lorradex.model.WidgetModel;

/**
 * Skip countdown text.
 */
public class DynamicSkipCountDown extends DynamicBaseWidgetImp {

    public DynamicSkipCountDown(Context context, DynamicRootView rootView, WidgetModel model) {
        super(context, rootView, model);
    }
}
