/*
 * Adapts a Function over SparseArray into a MonitorBase. Each playback callback becomes an event
 * built with EventBuilder and passed to that Function. Every event has its own id from 8166 to
 * 8172, is tagged with Void.class, and carries the callback's arguments under fixed keys: position
 * under 8074, width under 8014 and height under 8075. The Function's return value is discarded.
 */
package com.lorradex.playback;

import android.util.SparseArray;

import com.lorradex.meta.ClassMeta;
import com.lorradex.of.EventBuilder;
import com.lorradex.us.MonitorBase;

import java.util.function.Function;

@ClassMeta(value = {0, 1, 1120, 19})
public class PlaybackEvents {

    // Returns null when proxy is null, so callers must check the result; otherwise every callback
    // builds a fresh array.
    public static MonitorBase create(Function<SparseArray<Object>, Object> proxy) {
        if (proxy != null) {
            return new MonitorBase() {

                @Override
                public void onSeek(long position) {
                    SparseArray data = EventBuilder.newBuilder()
                            .id(8166)
                            .withClass(Void.class)
                            .put(8074, position)
                            .build();
                    proxy.apply(data);
                }

                @Override
                public void onProgress(long position) {
                    SparseArray data = EventBuilder.newBuilder()
                            .id(8167)
                            .withClass(Void.class)
                            .put(8074, position)
                            .build();
                    proxy.apply(data);
                }

                @Override
                public void onPause() {
                    // onPause and onStop send only their id and carry no payload.
                    SparseArray data = EventBuilder.newBuilder()
                            .id(8168)
                            .withClass(Void.class)
                            .build();
                    proxy.apply(data);
                }

                @Override
                public void onResume(long position) {
                    SparseArray data = EventBuilder.newBuilder()
                            .id(8169)
                            .withClass(Void.class)
                            .put(8074, position)
                            .build();
                    proxy.apply(data);
                }

                @Override
                public void onStop() {
                    SparseArray data = EventBuilder.newBuilder()
                            .id(8170)
                            .withClass(Void.class)
                            .build();
                    proxy.apply(data);
                }

                @Override
                public void onSizeChanged(int videoWidth, int videoHeight) {
                    SparseArray data = EventBuilder.newBuilder()
                            .id(8171)
                            .withClass(Void.class)
                            .put(8014, videoWidth)
                            .put(8075, videoHeight)
                            .build();
                    proxy.apply(data);
                }

                @Override
                public void onBufferUpdate(long position, int imageWidth, int imageHeight) {
                    // Image width and height go under the same keys that onSizeChanged uses for
                    // the video size, so a receiver tells the two apart only by id, 8172 against
                    // 8171.
                    SparseArray data = EventBuilder.newBuilder()
                            .id(8172)
                            .withClass(Void.class)
                            .put(8014, imageWidth)
                            .put(8075, imageHeight)
                            .put(8074, position)
                            .build();
                    proxy.apply(data);
                }
            };
        }
        return null;
    }
}
