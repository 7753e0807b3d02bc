/*
 * Draws no line by itself; the inherited FrameLayout keeps the root view and the sensor flag.
 */
package com.lorradex.dynamic;

import android.content.Context;

import com.lorradex.model.WidgetModel;

/**
 * Split line widget.
 */
public class DynamicSplitLineView extends DynamicBaseWidgetImp {

    public DynamicSplitLineView(Context context, DynamicRootView rootView, WidgetModel model) {
        super(context, rootView, model);
    }
}
