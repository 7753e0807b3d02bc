package com.lorradex.hm;

import org.json.JSONException;
import org.json.JSONObject;

import com.lorradex.event.EventDispatcher;
import com.lorradex.meta.ClassMeta;
import com.lorradex.bridge.JsonHandler;

@ClassMeta(value = {0x0, 0x1, 0x31, 0x92})
public class ExtraDataCallback implements JsonHandler {
    public final EventDispatcher dispatcher;
    public final JSONObject extraData;

    public ExtraDataCallback(EventDispatcher dispatcher, JSONObject extraData) {
        this.dispatcher = dispatcher;
        this.extraData = extraData;
    }

    // Puts the extra data under "ad_extra_data" and returns the extra data rather than the passed
    // json. The dispatcher is not read here.
    @Override
    public JSONObject handle(JSONObject json) throws JSONException {
        json.put("ad_extra_data", this.extraData);
        return this.extraData;
    }
}
