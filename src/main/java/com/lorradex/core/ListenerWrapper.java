package com.lorradex.core;

import android.view.View;

/**
 * The host's listener of a loaded ad's view: told when the view is shown and when it is clicked.
 */
public interface ListenerWrapper {
    void onAdShow(View view);

    void onAdClicked(View view);
}
