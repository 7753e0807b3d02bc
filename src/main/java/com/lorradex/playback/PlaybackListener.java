package com.lorradex.playback;

/**
 * What the player tells a page about its playback. A page turns these into the calls its host
 * callback gets on the main thread.
 */
public interface PlaybackListener {
    void onProgress(int percent);

    void onStart();

    void onPause();

    void onPositionChanged(int position, long duration);

    void onResume();

    void onStop();

    void onComplete();

    void onLoaded(boolean success);

    void onClick();

    void onClose();

    void onError();

    void onTimeUpdate(long elapsed, long total);

    void onMuteChanged(boolean muted);
}
