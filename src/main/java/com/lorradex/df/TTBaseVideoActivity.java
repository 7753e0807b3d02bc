package com.lorradex.df;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * The full-screen video ad's activity. It lays out a top bar over the video area, built in code,
 * and fits the window to the status bar: in portrait, once laid out, the top bar moves below the
 * status bar (TTBaseVideoActivity$13), and the status bar's background is hidden when the
 * activity starts and whenever its window regains focus ($15, $16).
 */
public class TTBaseVideoActivity extends Activity {
    // Intent extras: the video mode (1 portrait, 2 landscape; 1 when absent) and how the window
    // height is measured for the top bar (1 the visible display frame, else the decor view).
    public static final String EXTRA_VIDEO_MODE = "video_mode";
    public static final String EXTRA_HEIGHT_MODE = "height_mode";

    public Activity context;
    public int videoMode = 1;
    public int heightMode;
    public View rlTopBar;

    public static int getVideoMode(TTBaseVideoActivity activity) {
        return activity.videoMode;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        context = this;
        Intent intent = getIntent();
        if (intent != null) {
            videoMode = intent.getIntExtra(EXTRA_VIDEO_MODE, 1);
            heightMode = intent.getIntExtra(EXTRA_HEIGHT_MODE, 0);
        }
        FrameLayout root = new FrameLayout(this);
        LinearLayout topBar = new LinearLayout(this);
        topBar.setOrientation(LinearLayout.HORIZONTAL);
        root.addView(topBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(root);
        rlTopBar = topBar;
        rlTopBar.post(new TTBaseVideoActivity$13(this, heightMode, rlTopBar));
        View decorView = getWindow().getDecorView();
        decorView.post(new TTBaseVideoActivity$15(this, decorView));
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            View decorView = getWindow().getDecorView();
            decorView.post(new TTBaseVideoActivity$16(this, decorView));
        }
    }
}
