package com.lorradex.plugin;

import android.util.SparseArray;

import com.bykv.vk.openvk.api.proto.PluginValueSet;

import java.util.function.Function;

/**
 * Builds the host's value set from a SparseArray.
 */
public class PluginFactory {

    // An empty value set, for callers that have no arguments to hand on.
    public static final PluginValueSet DEFAULT = new PluginValueSet(new SparseArray<Object>());

    // Takes every event and answers null, for reporters built without a host callback.
    public static final Function<SparseArray<Object>, Object> DEFAULT_CALLBACK = in -> null;

    private final SparseArray<Object> values;

    private PluginFactory(SparseArray<Object> values) {
        this.values = values;
    }

    // The entries are copied, so the value set does not change when the source array does. A null
    // source gives an empty set.
    public static PluginFactory from(SparseArray<Object> source) {
        return new PluginFactory(source != null ? source.clone() : new SparseArray<Object>());
    }

    public PluginValueSet values() {
        return new PluginValueSet(values);
    }
}
