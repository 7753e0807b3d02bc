/*
 * Extends DynamicTimeOuter and is extended by DynamicTimeOuterRewardFullSkip; neither layer adds a
 * skip button, timer or state.
 */
package com.lorradex.dynamic;

import android.content.Context;

import com.lorradex.model.WidgetModel;

/**
 * Countdown with a skip button.
 */
public class DynamicTimeOuterSkip extends DynamicTimeOuter {

    public DynamicTimeOuterSkip(Context context, DynamicRootView rootView, WidgetModel model) {
        super(context, rootView, model);
    }
}
