/*
 * ScrollView that forwards measure, layout, attach, detach, focus and size events to an optional
 * LayoutListener. A listener can replace the measure specs passed to ScrollView, and it is told
 * the layout bounds before the default layout runs. The other events reach it after the superclass
 * has handled them. With no listener set, the view behaves like a plain ScrollView.
 */
package com.lorradex.scroll;

import android.content.Context;
import android.graphics.Canvas;
import android.widget.ScrollView;

import com.lorradex.meta.ClassMeta;
import com.lorradex.view.LayoutListener;

@ClassMeta(values = {0, 1, 1987, 1988})
public class UGScrollView extends ScrollView {
    public LayoutListener listener;

    public UGScrollView(Context context) {
        super(context);
    }

    public void setListener(LayoutListener listener) {
        this.listener = listener;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (listener != null) {
            // The returned array must have at least two entries: index 0 is used as the width spec
            // and index 1 as the height spec.
            int[] params = listener.measure(widthMeasureSpec, heightMeasureSpec);
            super.onMeasure(params[0], params[1]);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        if (listener != null) {
            // Called before super.onLayout, so the listener sees the new bounds before children
            // are laid out.
            listener.layout(l, t, r, b);
        }
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (listener != null) {
            listener.onAttached();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (listener != null) {
            listener.onDetached();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (listener != null) {
            listener.onFocusChanged(hasFocus);
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (listener != null) {
            listener.onLayoutChanged(w, h, oldw, oldh);
        }
    }
}
