package com.lorradex.dynamic;

import android.content.Context;

import com.lorradex.model.WidgetModel;

/**
 * Scrolling container whose content scrolls inside the widget.
 */
public class DynamicBaseInternalScrollWidgetImp extends DynamicBaseScrollWidgetImp {

    public DynamicBaseInternalScrollWidgetImp(Context context, DynamicRootView rootView, WidgetModel model) {
        super(context, rootView, model);
    }
}
