package com.lorradex.df;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.lorradex.display.DensityUtils;
import com.lorradex.meta.ClassMeta;

/**
 * The full-screen video ad's activity. It lays out a top bar over the video area, built in code,
 * and fits the window to the status bar: in portrait, once laid out, the top bar moves below the
 * status bar (TopBarBelowStatusBar), and the status bar's background is hidden when the
 * activity starts and whenever its window regains focus (StartStatusBarHider, FocusStatusBarHider).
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
        rlTopBar.post(new TopBarBelowStatusBar(this, heightMode, rlTopBar));
        View decorView = getWindow().getDecorView();
        decorView.post(new StartStatusBarHider(this, decorView));
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            View decorView = getWindow().getDecorView();
            decorView.post(new FocusStatusBarHider(this, decorView));
        }
    }

    @ClassMeta(value = {0, 1, 34, 1879})
    public static class TopBarBelowStatusBar implements Runnable {
        public final int heightMode;
        public final View rlTopBar;
        public final TTBaseVideoActivity activity;

        public TopBarBelowStatusBar(TTBaseVideoActivity activity, int heightMode, View rlTopBar) {
            this.activity = activity;
            this.heightMode = heightMode;
            this.rlTopBar = rlTopBar;
        }

        // In portrait, when the window covers the whole screen, push the top bar below the status bar.
        @Override
        public void run() {
            try {
                if (DensityUtils.isStatusBarAdaptive() && TTBaseVideoActivity.getVideoMode(this.activity) == 1 && this.activity.context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    int height = this.activity.getWindow().getDecorView().getHeight();
                    if (this.heightMode == 1) {
                        View decorView = this.activity.getWindow().getDecorView();
                        Rect rect = new Rect();
                        decorView.getWindowVisibleDisplayFrame(rect);
                        height = rect.bottom - rect.top;
                    }
                    if (Math.abs(DensityUtils.getScreenHeight(this.activity.context) - height) == 0 && this.rlTopBar.isAttachedToWindow()) {
                        View view = this.rlTopBar;
                        view.setPadding(view.getPaddingLeft(), (int) (this.rlTopBar.getPaddingTop() + DensityUtils.getStatusBarHeight(this.activity.context)), this.rlTopBar.getPaddingRight(), this.rlTopBar.getPaddingBottom());
                    }
                }
            } catch (Throwable th) {
            }
        }
    }

    @ClassMeta(value = {0, 1, 34, 1885})
    public static class StartStatusBarHider implements Runnable {
        public final View decorView;
        public final TTBaseVideoActivity activity;

        public StartStatusBarHider(TTBaseVideoActivity activity, View decorView) {
            this.activity = activity;
            this.decorView = decorView;
        }

        @Override
        public void run() {
            try {
                this.decorView.findViewById(android.R.id.statusBarBackground).setVisibility(View.GONE);
            } catch (Exception e) {
            }
        }
    }

    @ClassMeta(value = {0, 1, 34, 1884})
    public static class FocusStatusBarHider implements Runnable {
        public final View decorView;
        public final TTBaseVideoActivity activity;

        public FocusStatusBarHider(TTBaseVideoActivity activity, View decorView) {
            this.activity = activity;
            this.decorView = decorView;
        }

        @Override
        public void run() {
            try {
                this.decorView.findViewById(android.R.id.statusBarBackground).setVisibility(View.GONE);
            } catch (Exception e) {
            }
        }
    }
}
