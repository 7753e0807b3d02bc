/*
 * Adapts a function over a sparse parameter array into a typed call. apply reads an event id (0
 * when absent) and a target Class from the wrapped values, then hands both to applyFunction along
 * with the value set.
 */
package com.lorradex.dispatch;

import android.util.SparseArray;

import com.bykv.vk.openvk.api.proto.PluginValueSet;
import com.lorradex.meta.ClassMeta;
import com.lorradex.plugin.PluginFactory;

import java.util.function.Function;

@ClassMeta(value={0,1,164,5})
public abstract class SparseFunction implements Function<SparseArray<Object>, Object> {

    @Override
    public Object apply(SparseArray<Object> triggerId) {
        PluginValueSet valueSet = PluginFactory.from(triggerId).values();
        int intValue = valueSet.intValue(-99999987, 0);
        Class objectValue = valueSet.objectValue(-99999985, Class.class);
        return applyFunction(intValue, valueSet, objectValue);
    }

    public abstract <T> T applyFunction(int ttEventId, PluginValueSet pve,
            Class<T> type);
}
