/*
 * Lays out no countdown widgets itself; construction passes context, root view and model through
 * DynamicBaseWidgetImp to DynamicBaseWidget unchanged.
 */
package com.lorradex.dynamic;

import android.content.Context;

import com.lorradex.model.WidgetModel;

/**
 * Container of the countdown widgets.
 */
public class DynamicTimeOuterContainerWidgetImp extends DynamicBaseWidgetImp {

    public DynamicTimeOuterContainerWidgetImp(Context context, DynamicRootView rootView, WidgetModel model) {
        super(context, rootView, model);
    }
}
