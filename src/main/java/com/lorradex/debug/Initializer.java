package com.lorradex.debug;

import android.util.SparseArray;

import com.lorradex.init.InitParams;
import com.lorradex.meta.ClassMeta;

import java.util.function.Function;

/**
 * Hands the plugin handler from the init parameters to the debug switch and the
 * event bridge, and sends it the SDK info.
 */
@ClassMeta(value = {0, 1, 1641, 8})
public class Initializer {

  public static void init(InitParams builder) {
    if (builder == null) return;
    Function<SparseArray<Object>, Object> dispatcher = builder.getPluginHandler();
    // A null handler clears DebugSwitch's handler, and dispatch then sends nothing.
    DebugSwitch.setHandler(dispatcher);
    EventBridge.setHandler(dispatcher);
    SdkInfoDispatcher.dispatch(dispatcher);
  }

}
