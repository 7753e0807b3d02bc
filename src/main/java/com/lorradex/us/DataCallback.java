/*
 * Declares two callbacks: a list of EventData and a single ResultData that may be null.
 */
package com.lorradex.us;

import android.support.annotation.Nullable;

import com.lorradex.mj.ResultData;
import com.lorradex.version.EventData;

import java.util.List;

public interface DataCallback {
    void onData(List<EventData> events);

    void onResult(@Nullable ResultData result);
}
