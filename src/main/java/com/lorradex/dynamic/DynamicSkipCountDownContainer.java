/*
 * Places no child widgets itself; like its siblings it only forwards context, root view and model
 * to DynamicBaseWidgetImp's constructor.
 */
package com.lorradex.dynamic;

import android.content.Context;

import com.lorradex.model.WidgetModel;

/**
 * Container of the skip countdown.
 */
public class DynamicSkipCountDownContainer extends DynamicBaseWidgetImp {

    public DynamicSkipCountDownContainer(Context context, DynamicRootView rootView, WidgetModel model) {
        super(context, rootView, model);
    }
}
