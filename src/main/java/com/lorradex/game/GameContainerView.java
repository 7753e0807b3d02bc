/*
 * A BaseGroup whose view is a plain FrameLayout built on the inherited context. createView
 * delegates to createFrameLayout, so a subclass can override that method to change the container.
 */
package com.lorradex.game;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.lorradex.meta.ClassMeta;
import com.lorradex.view.BaseGroup;

@ClassMeta({0, 1, 83, 26})
public class GameContainerView extends BaseGroup<FrameLayout> {
    public GameContainerView(Context context) {
        super(context);
    }

    public FrameLayout createFrameLayout() {
        return new FrameLayout(context);
    }

    @Override
    public View createView() {
        return createFrameLayout();
    }
}
