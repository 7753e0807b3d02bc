/*
 * Base of DynamicTimeOuterSkip and, through it, DynamicTimeOuterRewardFullSkip; it runs no timer
 * and only forwards its arguments.
 */
package com.lorradex.dynamic;

import android.content.Context;

import com.lorradex.model.WidgetModel;

/**
 * Countdown widget.
 */
public class DynamicTimeOuter extends DynamicBaseWidgetImp {

    public DynamicTimeOuter(Context context, DynamicRootView rootView, WidgetModel model) {
        super(context, rootView, model);
    }
}
