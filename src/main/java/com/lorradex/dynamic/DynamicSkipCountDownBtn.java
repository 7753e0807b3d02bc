/*
 * Adds no button view or listener; construction passes through DynamicBaseWidgetImp to
 * DynamicBaseWidget, which keeps the root view.
 */
package com.lorradex.dynamic;

import android.content.Context;

import com.lorradex.model.WidgetModel;

/**
 * Skip countdown button.
 */
public class DynamicSkipCountDownBtn extends DynamicBaseWidgetImp {

    public DynamicSkipCountDownBtn(Context context, DynamicRootView rootView, WidgetModel model) {
        super(context, rootView, model);
    }
}
