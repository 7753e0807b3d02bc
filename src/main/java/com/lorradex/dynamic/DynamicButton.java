/*
 * Adds no views or logic: the constructor forwards all three arguments to DynamicBaseWidgetImp
 * unchanged.
 */
package com.lorradex.dynamic;

import android.content.Context;

import com.lorradex.model.WidgetModel;

/**
 * Button widget.
 */
public class DynamicButton extends DynamicBaseWidgetImp {

    public DynamicButton(Context context, DynamicRootView rootView, WidgetModel model) {
        super(context, rootView, model);
    }
}
