package com.lorradex.datacenter;

import com.lorradex.interact.AdUserInteractBusiness;

import org.json.JSONObject;

/**
 * Answers the analytics plug-in's data requests by data type. The SDK serves type 5, the one its
 * support list names: the ad user interaction state.
 */
public final class DataTypeResolver {
    public static final int TYPE_INTERACTION = 5;

    private DataTypeResolver() {
    }

    // Null for a type the SDK does not serve.
    public static JSONObject resolve(int dataType) {
        if (dataType != TYPE_INTERACTION) {
            return null;
        }
        JSONObject data = new JSONObject();
        try {
            data.put("data_type", dataType);
            data.put("state", AdUserInteractBusiness.getInstance().state);
        } catch (Exception ignored) {
        }
        return data;
    }
}
