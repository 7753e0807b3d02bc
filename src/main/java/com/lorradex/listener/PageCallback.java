package com.lorradex.listener;

import com.lorradex.view.overlay.ContentHost;

/**
 * The host's callback for the pages of an ad, called on the main thread. A content host also
 * tells it when its content is attached and when it is done.
 */
public interface PageCallback extends ContentHost.Listener {
    void onShow();

    void onHide();

    void onReady();

    void onRelease();

    void onProgress(long current, long total);
}
