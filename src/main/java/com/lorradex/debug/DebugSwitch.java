/*
 * Keeps one static plugin handler and, on request, sends it an event with id 10000 carrying the
 * switch flag under key 20000.
 */
package com.lorradex.debug;

import android.util.SparseArray;

import com.lorradex.meta.ClassMeta;
import com.lorradex.of.EventBuilder;

import java.util.function.Function;

/**
 * Sends the debug switch state to the plugin handler.
 */
@ClassMeta(value = {0, 1, 1641, 26})
public class DebugSwitch {

  public static Function<SparseArray<Object>, Object> handler;

  public static void setHandler(Function<SparseArray<Object>, Object> h) {
    handler = h;
  }

  public static void sendSwitch(boolean on) {
    // Without a handler set, the call does nothing.
    if (handler == null) return;
    EventBuilder b = EventBuilder.newBuilder();
    b.id(10000).withClass(Void.class);
    b.put(20000, on);
    handler.apply(b.build());
  }

}
