package com.lorradex.dynamic;

import android.content.Context;

import com.lorradex.model.WidgetModel;

/**
 * Countdown with a skip button for reward and full-screen ads.
 */
public class DynamicTimeOuterRewardFullSkip extends DynamicTimeOuterSkip {

    public DynamicTimeOuterRewardFullSkip(Context context, DynamicRootView rootView, WidgetModel model) {
        super(context, rootView, model);
    }
}
