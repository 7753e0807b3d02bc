package com.lorradex.init;

import android.util.SparseArray;

import java.util.function.Function;

/**
 * What the host hands in at init: its plugin handler, which takes the SDK's events as SparseArrays.
 */
public class InitParams {

    private final Function<SparseArray<Object>, Object> pluginHandler;

    public InitParams(Function<SparseArray<Object>, Object> pluginHandler) {
        this.pluginHandler = pluginHandler;
    }

    public Function<SparseArray<Object>, Object> getPluginHandler() {
        return pluginHandler;
    }
}
