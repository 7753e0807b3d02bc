/*
 * Draws no logo of its own; construction passes unchanged through DynamicBaseWidgetImp up to
 * DynamicBaseWidget.
 */
package com.lorradex.dynamic;

import android.content.Context;

import com.lorradex.model.WidgetModel;

/**
 * Ad logo widget.
 */
public class DynamicLogoAd extends DynamicBaseWidgetImp {

    public DynamicLogoAd(Context context, DynamicRootView rootView, WidgetModel model) {
        super(context, rootView, model);
    }
}
