/*
 * A frame container component whose view hands its measuring and its lifecycle callbacks back to
 * the component. createView builds a LayoutView and sets this component as its listener, so
 * measure, layout, size, attach, detach and focus changes all go through LayoutListener methods.
 * LayoutViewHolder sends children into one vertical LinearLayout made inside the holder's
 * container, for containers that accept a single child.
 */
package com.lorradex.layout;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.lorradex.component.ViewComponent;
import com.lorradex.view.LayoutListener;

/**
 * Frame container component: its children are stacked in a FrameLayout.
 */
public class LayoutComponent extends ViewComponent<FrameLayout> {

    public LayoutComponent(Context context) {
        super(context);
    }

    @Override
    public View createView() {
        LayoutView layoutView = new LayoutView(context);
        // Must be set before the view is measured or attached: every LayoutView callback calls the
        // listener without a null check.
        layoutView.listener = this;
        return layoutView;
    }

    /**
     * Puts the children into one vertical content layout inside the component's view, for
     * containers such as a ScrollView that take a single child.
     */
    public static class LayoutViewHolder extends ViewComponent.ViewHolder {
        /** Made on the first child. */
        public LinearLayout content;

        public LayoutViewHolder(ViewComponent<?> component) {
            super(component);
        }

        @Override
        public ViewGroup getContainer() {
            ViewGroup outer = super.getContainer();
            // With no outer container nothing is created, and callers get null.
            if (outer == null) {
                return null;
            }
            // Made once and then reused, so every child lands in the same layout; WRAP_CONTENT
            // height lets it grow taller than the outer view, as a scroll container needs.
            if (content == null) {
                content = new LinearLayout(outer.getContext());
                content.setOrientation(LinearLayout.VERTICAL);
                outer.addView(content, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            return content;
        }
    }

    /**
     * FrameLayout that measures with its listener's specs and reports its callbacks.
     */
    public static class LayoutView extends FrameLayout {
        public LayoutListener listener;

        public LayoutView(Context context) {
            super(context);
        }

        @Override
        public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // The listener may replace the specs; the returned array must hold the width spec at
            // index 0 and the height spec at index 1.
            int[] specs = listener.measure(widthMeasureSpec, heightMeasureSpec);
            super.onMeasure(specs[0], specs[1]);
        }

        @Override
        public void onLayout(boolean changed, int left, int top, int right, int bottom) {
            // The listener hears the new bounds before FrameLayout lays out the children.
            listener.layout(left, top, right, bottom);
            super.onLayout(changed, left, top, right, bottom);
        }

        @Override
        public void onSizeChanged(int w, int h, int oldw, int oldh) {
            // Called after super, so the view already reports its new size when the listener runs.
            super.onSizeChanged(w, h, oldw, oldh);
            listener.onLayoutChanged(w, h, oldw, oldh);
        }

        @Override
        public void onAttachedToWindow() {
            super.onAttachedToWindow();
            listener.onAttached();
        }

        @Override
        public void onDetachedFromWindow() {
            super.onDetachedFromWindow();
            listener.onDetached();
        }

        @Override
        public void onWindowFocusChanged(boolean hasWindowFocus) {
            super.onWindowFocusChanged(hasWindowFocus);
            listener.onFocusChanged(hasWindowFocus);
        }
    }
}
