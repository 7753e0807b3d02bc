package com.lorradex.df;

import android.view.View;

import com.lorradex.meta.ClassMeta;

@ClassMeta(value = {0, 1, 34, 1884})
public class TTBaseVideoActivity$16 implements Runnable {
    public final View val$right;
    public final TTBaseVideoActivity this$0;

    public TTBaseVideoActivity$16(TTBaseVideoActivity tTBaseVideoActivity, View view) {
        this.this$0 = tTBaseVideoActivity;
        this.val$right = view;
    }

    @Override
    public void run() {
        try {
            this.val$right.findViewById(16908335).setVisibility(8);
        } catch (Exception e) {
        }
    }
}
