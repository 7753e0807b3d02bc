/*
 * Forwards each logEvent call to callback, packing isShort, eventType, jsonString and data into a
 * SparseArray under keys 0 to 3, plus key -99999987 set to 1.
 */
package com.lorradex.live;

import android.util.SparseArray;

import com.lorradex.meta.ClassMeta;
import com.lorradex.of.EventBuilder;
import com.bytedance.android.live.base.api.ILiveHostActionParam;

import java.util.Map;
import java.util.function.Function;

@ClassMeta(value = {0, 1, 696, 26})
public class LogEventBridge implements ILiveHostActionParam {
    public Function<SparseArray<Object>, Object> callback;
    public LogEventBridge(Function<SparseArray<Object>, Object> callback) {
        this.callback = callback;
    }

    @Override
    public void logEvent(boolean isShort, String eventType, String jsonString, Map<String, String> data) {
        // With a null callback the event is dropped, and no array is built.
        if (callback != null) {
            SparseArray<Object> array = EventBuilder.newBuilder()
                    .put(0, isShort)
                    .put(1, eventType)
                    .put(2, jsonString)
                    .put(3, data)
                    .put(-99999987, 1)
                    .build();
            callback.apply(array);
        }
    }
}
