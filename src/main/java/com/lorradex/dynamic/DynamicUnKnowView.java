package com.lorradex.dynamic;

import android.content.Context;

import com.lorradex.model.WidgetModel;

/**
 * Placeholder for a component type the layout does not know.
 */
public class DynamicUnKnowView extends DynamicBaseWidgetImp {

    public DynamicUnKnowView(Context context, DynamicRootView rootView, WidgetModel model) {
        super(context, rootView, model);
    }
}
