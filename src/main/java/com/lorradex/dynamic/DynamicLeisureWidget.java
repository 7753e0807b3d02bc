/*
 * An empty FrameLayout subtype; all it has is what DynamicBaseWidget keeps, the root view and the
 * sensor flag.
 */
package com.lorradex.dynamic;

import android.content.Context;

import com.lorradex.model.WidgetModel;

/**
 * Leisure interaction widget.
 */
public class DynamicLeisureWidget extends DynamicBaseWidgetImp {

    public DynamicLeisureWidget(Context context, DynamicRootView rootView, WidgetModel model) {
        super(context, rootView, model);
    }
}
