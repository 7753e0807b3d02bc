/*
 * Holds no images or animation itself; the constructor forwards context, root view and model to
 * DynamicBaseWidgetImp.
 */
package com.lorradex.dynamic;

import android.content.Context;

import com.lorradex.model.WidgetModel;

/**
 * Image flip-slide widget.
 */
public class DynamicImageFlipSlide extends DynamicBaseWidgetImp {

    public DynamicImageFlipSlide(Context context, DynamicRootView rootView, WidgetModel model) {
        super(context, rootView, model);
    }
}
