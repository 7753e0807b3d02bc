/*
 * Renders no stars or rating; the constructor passes its three arguments unchanged to
 * DynamicBaseWidgetImp.
 */
package com.lorradex.dynamic;

import android.content.Context;

import com.lorradex.model.WidgetModel;

/**
 * Rating stars widget.
 */
public class DynamicStarView extends DynamicBaseWidgetImp {

    public DynamicStarView(Context context, DynamicRootView rootView, WidgetModel model) {
        super(context, rootView, model);
    }
}
