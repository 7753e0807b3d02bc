/*
 * Adds a stored extra-data object to a given JSON under ad_extra_data, replacing any earlier
 * entry. It returns the stored object instead of that JSON.
 */
package com.lorradex.hm;

import org.json.JSONException;
import org.json.JSONObject;

import com.lorradex.meta.ClassMeta;
import com.lorradex.bridge.JsonHandler;

@ClassMeta(value = {0x0, 0x1, 0x31, 0x5f0})
public final class ExtraDataSetter implements JsonHandler {
    public final JSONObject extraData;

    public ExtraDataSetter(JSONObject extraData) {
        this.extraData = extraData;
    }

    @Override
    public JSONObject handle(JSONObject json) throws JSONException {
        json.put("ad_extra_data", this.extraData);
        return this.extraData;
    }
}
