/*
 * An EditText that hands its measuring to an optional LayoutListener and forwards layout, attach,
 * detach, window focus and size changes to it; with no listener it behaves as a plain EditText.
 */
package com.lorradex.editor;

import android.content.Context;
import android.graphics.Canvas;
import android.widget.EditText;

import com.lorradex.view.LayoutListener;
import com.lorradex.meta.ClassMeta;

@ClassMeta(values = {0, 1, 505, 2204})
public class UGEditText extends EditText {

    public LayoutListener measurer;

    public UGEditText(Context context) {
        super(context);
    }

    public void setMeasurer(LayoutListener measurer) {
        this.measurer = measurer;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (measurer != null) {
            // The listener returns the width and height specs at indexes 0 and 1, and they replace
            // the incoming specs before the normal measuring runs.
            int[] measured = measurer.measure(widthMeasureSpec, heightMeasureSpec);
            super.onMeasure(measured[0], measured[1]);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (measurer != null) {
            // The listener is told the new bounds before the EditText lays out its own content.
            measurer.layout(left, top, right, bottom);
        }
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    public void onAttachedToWindow() {
        // Attach and detach notify the listener only after the base class has handled the event.
        super.onAttachedToWindow();
        if (measurer != null) {
            measurer.onAttached();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (measurer != null) {
            measurer.onDetached();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        if (measurer != null) {
            measurer.onFocusChanged(hasWindowFocus);
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Size changes are passed on with both the new and old dimensions after the base update.
        super.onSizeChanged(w, h, oldw, oldh);
        if (measurer != null) {
            measurer.onLayoutChanged(w, h, oldw, oldh);
        }
    }
}
