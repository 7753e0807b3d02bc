package com.lorradex.df;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import com.lorradex.meta.ClassMeta;
import com.lorradex.display.DensityUtils;

@ClassMeta(value = {0, 1, 34, 1879})
public class TTBaseVideoActivity$13 implements Runnable {
    public final int val$heightMode;
    public final View val$rlTopBar;
    public final TTBaseVideoActivity this$0;

    public TTBaseVideoActivity$13(TTBaseVideoActivity tTBaseVideoActivity, int i, View view) {
        this.this$0 = tTBaseVideoActivity;
        this.val$heightMode = i;
        this.val$rlTopBar = view;
    }

    // In portrait, when the window covers the whole screen, push the top bar below the status bar.
    @Override
    public void run() {
        try {
            if (DensityUtils.isStatusBarAdaptive() && TTBaseVideoActivity.getVideoMode(this.this$0) == 1 && this.this$0.context.getResources().getConfiguration().orientation == 1) {
                int height = this.this$0.getWindow().getDecorView().getHeight();
                if (this.val$heightMode == 1) {
                    View decorView = this.this$0.getWindow().getDecorView();
                    Rect rect = new Rect();
                    decorView.getWindowVisibleDisplayFrame(rect);
                    height = rect.bottom - rect.top;
                }
                if (Math.abs(DensityUtils.getScreenHeight((Context) this.this$0.context) - height) == 0 && this.val$rlTopBar.isAttachedToWindow()) {
                    View view = this.val$rlTopBar;
                    view.setPadding(view.getPaddingLeft(), (int) (this.val$rlTopBar.getPaddingTop() + DensityUtils.getStatusBarHeight(this.this$0.context)), this.val$rlTopBar.getPaddingRight(), this.val$rlTopBar.getPaddingBottom());
                }
            }
        } catch (Throwable th) {
        }
    }
}
