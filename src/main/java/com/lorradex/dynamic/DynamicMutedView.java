/*
 * Keeps no mute state; it is DynamicBaseWidgetImp's plain container, built by forwarding all three
 * constructor arguments.
 */
package com.lorradex.dynamic;

import android.content.Context;

import com.lorradex.model.WidgetModel;

/**
 * Mute toggle widget.
 */
public class DynamicMutedView extends DynamicBaseWidgetImp {

    public DynamicMutedView(Context context, DynamicRootView rootView, WidgetModel model) {
        super(context, rootView, model);
    }
}
