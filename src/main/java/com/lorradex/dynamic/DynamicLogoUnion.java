/*
 * Same plain container as its siblings: the constructor forwards its three arguments and adds no
 * children.
 */
package com.lorradex.dynamic;

import android.content.Context;

import com.lorradex.model.WidgetModel;

/**
 * Union logo widget.
 */
public class DynamicLogoUnion extends DynamicBaseWidgetImp {

    public DynamicLogoUnion(Context context, DynamicRootView rootView, WidgetModel model) {
        super(context, rootView, model);
    }
}
