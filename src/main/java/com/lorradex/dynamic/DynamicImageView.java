/*
 * Loads and shows nothing by itself: only the inherited root view and sensor flag are kept.
 */
package com.lorradex.dynamic;

import android.content.Context;

import com.lorradex.model.WidgetModel;

/**
 * Image widget.
 */
public class DynamicImageView extends DynamicBaseWidgetImp {

    public DynamicImageView(Context context, DynamicRootView rootView, WidgetModel model) {
        super(context, rootView, model);
    }
}
