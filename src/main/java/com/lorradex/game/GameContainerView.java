package com.lorradex.game;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.lorradex.meta.ClassMeta;
import com.lorradex.view.BaseView;

@ClassMeta({0, 1, 83, 26})
public class GameContainerView extends BaseView {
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
