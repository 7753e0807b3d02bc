/*
 * Declares a single transform that takes a JSON object and returns one.
 */
package com.lorradex.events;

import org.json.JSONObject;

public interface JsonHandler {
    JSONObject process(JSONObject json);
}
