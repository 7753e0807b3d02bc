package com.lorradex.player;

import android.content.Context;

/**
 * Each callback method receives the Profile and an int code; onFailure also carries a
 * message.
 */
public interface PlayerLauncher {

    void launch(Context context, Profile param, PlayerLauncher.LauncherCallback callback);

    interface LauncherCallback {
        void onComplete(Profile param, int code);

        void onProgress(Profile param, int code);

        void onFailure(Profile param, int code, String message);
    }
}
