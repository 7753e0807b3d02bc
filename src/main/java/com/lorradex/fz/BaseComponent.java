package com.lorradex.fz;

/**
 * The video callbacks of a monitored player. Each does nothing here; subclasses override the ones
 * they report.
 */
public class BaseComponent {

    public void onSeek(long position) {
    }

    public void onProgress(long position) {
    }

    public void onPause() {
    }

    public void onResume(long position) {
    }

    public void onStop() {
    }

    public void onSizeChanged(int videoWidth, int videoHeight) {
    }

    public void onBufferUpdate(long position, int imageWidth, int imageHeight) {
    }
}
