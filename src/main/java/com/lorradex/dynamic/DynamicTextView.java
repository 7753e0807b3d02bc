/*
 * Sets no text; the widget is the plain inherited container built by forwarding its arguments
 * upward.
 */
package com.lorradex.dynamic;

import android.content.Context;

import com.lorradex.model.WidgetModel;

/**
 * Text widget.
 */
public class DynamicTextView extends DynamicBaseWidgetImp {

    public DynamicTextView(Context context, DynamicRootView rootView, WidgetModel model) {
        super(context, rootView, model);
    }
}
