/*
 * Scrolls nothing itself: it forwards context, root view and model to DynamicBaseScrollWidgetImp,
 * which adds nothing to DynamicBaseWidgetImp's container.
 */
package com.lorradex.dynamic;

import android.content.Context;

import com.lorradex.model.WidgetModel;

/**
 * Vertically scrolling container widget.
 */
public class DynamicVerticalScrollWidgetImp extends DynamicBaseScrollWidgetImp {

    public DynamicVerticalScrollWidgetImp(Context context, DynamicRootView rootView, WidgetModel model) {
        super(context, rootView, model);
    }
}
