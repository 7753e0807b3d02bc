/*
 * Plays no video; the constructor only forwards its arguments to DynamicBaseWidgetImp's plain
 * FrameLayout container.
 */
package com.lorradex.dynamic;

import android.content.Context;

import com.lorradex.model.WidgetModel;

/**
 * Video widget.
 */
public class DynamicVideoView extends DynamicBaseWidgetImp {

    public DynamicVideoView(Context context, DynamicRootView rootView, WidgetModel model) {
        super(context, rootView, model);
    }
}
