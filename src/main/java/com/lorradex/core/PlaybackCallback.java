package com.lorradex.core;

import com.lorradex.adslot.HandleBridge;

/**
 * The caller's side of a slot load: the presenter holding the rendered ad with its result, or
 * the code of the failure.
 */
public interface PlaybackCallback {
    void onSuccess(HandleBridge presenter, AdResult result);

    void onFailure(int code);
}
