/*
 * Holds a report's JSON payload, substituting an empty object for null so getPayload never returns
 * null.
 */
package com.lorradex.chaintrace;

import org.json.JSONObject;

import com.lorradex.meta.ClassMeta;

@ClassMeta(id = {0, 1, 115, 5})
public class ReportPayload {
    public final JSONObject payload;

    public ReportPayload(JSONObject payload) {
        this.payload = payload == null ? new JSONObject() : payload;
    }

    public JSONObject getPayload() {
        return this.payload;
    }
}
