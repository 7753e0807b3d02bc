/*
 * Shared base of the internal and vertical scroll widgets; it adds no views or behaviour to
 * DynamicBaseWidgetImp's plain FrameLayout.
 */
package com.lorradex.dynamic;

import android.content.Context;

import com.lorradex.model.WidgetModel;

/**
 * Scrolling container widget.
 */
public class DynamicBaseScrollWidgetImp extends DynamicBaseWidgetImp {

    public DynamicBaseScrollWidgetImp(Context context, DynamicRootView rootView, WidgetModel model) {
        super(context, rootView, model);
    }
}
