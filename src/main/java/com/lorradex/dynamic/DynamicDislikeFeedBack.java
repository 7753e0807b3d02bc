/*
 * Shares DynamicBaseWidgetImp's plain container behaviour: it keeps the root view and sensor flag,
 * and draws no children.
 */
package com.lorradex.dynamic;

import android.content.Context;

import com.lorradex.model.WidgetModel;

/**
 * Dislike feedback widget.
 */
public class DynamicDislikeFeedBack extends DynamicBaseWidgetImp {

    public DynamicDislikeFeedBack(Context context, DynamicRootView rootView, WidgetModel model) {
        super(context, rootView, model);
    }
}
