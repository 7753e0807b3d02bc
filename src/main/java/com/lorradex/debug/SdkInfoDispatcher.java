/*
 * Sends one positional message to a plugin handler: slot 0 holds the tag ats_chain, and slots 1
 * and 2 hold the SDK and app JSON from SdkInfoProvider.
 */
package com.lorradex.debug;

import android.util.SparseArray;

import com.lorradex.meta.ClassMeta;
import com.lorradex.service.SdkInfoProvider;

import java.util.function.Function;

import org.json.JSONObject;

/**
 * Passes an "ats_chain" payload with the SDK and app info to a plugin handler.
 */
@ClassMeta(value = {0, 1, 1641, 19})
public final class SdkInfoDispatcher {

    public static void dispatch(Function<SparseArray<Object>,Object> dispatcher){
        // A null handler means nothing is built or sent.
        if(dispatcher==null) return;
        SparseArray<Object> out = new SparseArray<>();
        out.put(0, "ats_chain");
        out.put(1, getSdkInfo());
        out.put(2, getAppInfo());
        dispatcher.apply(out);
    }

    public static JSONObject getSdkInfo(){
        // Both getters read the shared provider instance on each call, so the payload reflects its
        // current values.
        return SdkInfoProvider.instance.getSdkInfo();
    }

    public static JSONObject getAppInfo(){
        return SdkInfoProvider.instance.getAppInfo();
    }
}
