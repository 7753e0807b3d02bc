/*
 * No click handling or text lives here; the widget is the inherited FrameLayout keeping its root
 * view.
 */
package com.lorradex.dynamic;

import android.content.Context;

import com.lorradex.model.WidgetModel;

/**
 * Privacy entry widget.
 */
public class DynamicPrivacyView extends DynamicBaseWidgetImp {

    public DynamicPrivacyView(Context context, DynamicRootView rootView, WidgetModel model) {
        super(context, rootView, model);
    }
}
