/*
 * Listener for a sampling flow's state changes, reset and close, nullable results paired with
 * their state, and nullable error messages.
 */
package com.lorradex.callback;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.lorradex.version.EventData;
import com.lorradex.state.SampleState;

import java.util.List;

public interface ResultCallback {
    void onStateChanged(@NonNull SampleState sampleState);

    void onReset();

    void onClose();

    void onResult(@Nullable List<EventData> results, @Nullable SampleState sampleState);

    void onError(@Nullable String message);
}
