/*
 * A FrameLayout serving as a VideoView: it returns itself as the view and resizes itself through
 * its layout params. The layout config is ignored and no SurfaceHolder is provided.
 */
package com.lorradex.multivideo;

import android.content.Context;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.lorradex.meta.ClassMeta;
import com.sdk.video.VideoLayoutConfig;
import com.sdk.video.VideoView;

@ClassMeta(value = {0, 1, 300, 1537})
public class TTLottieVideoContainer extends FrameLayout implements VideoView {
    public VideoView.VideoViewListener windowVisibilityListener;

    public TTLottieVideoContainer(Context context) {
        super(context);
    }

    @Override
    public void setLayoutConfig(VideoLayoutConfig config) {

    }

    @Override
    public void setVideoSize(int width, int height) {
        // The view needs layout params, normally from a parent, before this is called; a null from
        // getLayoutParams throws here.
        ViewGroup.LayoutParams params = getLayoutParams();
        params.height = height;
        params.width = width;
        setLayoutParams(params);
    }

    public SurfaceHolder getHolder() {
        // Always null.
        return null;
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
    }

    public void setWindowVisibilityChangedListener(VideoView.VideoViewListener listener) {
        windowVisibilityListener = listener;
    }
}
