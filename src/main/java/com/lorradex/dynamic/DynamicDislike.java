/*
 * Declares no state or views of its own; construction goes straight through DynamicBaseWidgetImp
 * to DynamicBaseWidget.
 */
package com.lorradex.dynamic;

import android.content.Context;

import com.lorradex.model.WidgetModel;

/**
 * Dislike entry widget.
 */
public class DynamicDislike extends DynamicBaseWidgetImp {

    public DynamicDislike(Context context, DynamicRootView rootView, WidgetModel model) {
        super(context, rootView, model);
    }
}
