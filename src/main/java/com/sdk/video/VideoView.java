package com.sdk.video;

import android.view.View;

/**
 * The surface a player draws into, as the video layout sees it: the view to place, its size and
 * its layout settings.
 */
public interface VideoView {

    void setLayoutConfig(VideoLayoutConfig config);

    // Width and height in pixels.
    void setVideoSize(int width, int height);

    View getView();

    /**
     * Told when the video view's window changes visibility.
     */
    interface VideoViewListener {
    }
}
