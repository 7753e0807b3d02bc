package com.lorradex.player;

import android.content.Context;

/**
 * Each callback method receives the PlaybackCallback and an int code; onFailure also carries a
 * message.
 */
public interface PlayerLauncher {

    void launch(Context context, PlaybackCallback param, PlayerLauncher.LauncherCallback callback);

    interface LauncherCallback {
        void onComplete(PlaybackCallback param, int code);

        void onProgress(PlaybackCallback param, int code);

        void onFailure(PlaybackCallback param, int code, String message);
    }
}
