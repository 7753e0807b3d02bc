package com.lorradex.dynamic;

import android.content.Context;

import com.lorradex.model.WidgetModel;

/**
 * Generic widget: a plain container for types with no view of their own.
 */
public class DynamicBaseWidgetImp extends DynamicBaseWidget {

    public DynamicBaseWidgetImp(Context context, DynamicRootView rootView, WidgetModel model) {
        super(context, rootView, model);
    }
}
