package com.lorradex.dynamic;

import android.content.Context;
import android.widget.FrameLayout;

import com.lorradex.model.WidgetModel;

/**
 * Base of the dynamic widgets: one component of a dynamic layout, shown inside its root view.
 */
public abstract class DynamicBaseWidget extends FrameLayout {

    public final DynamicRootView rootView;
    /** Whether the widget may use the motion sensors; false until the factory copies it. */
    public boolean canUseSensor;

    public DynamicBaseWidget(Context context, DynamicRootView rootView, WidgetModel model) {
        super(context);
        this.rootView = rootView;
    }

    public void setCanUseSensor(boolean canUseSensor) {
        this.canUseSensor = canUseSensor;
    }
}
