package com.lorradex.business;

import org.json.JSONObject;

/**
 * Something that describes itself as JSON.
 */
public interface JsonProvider {
    JSONObject toJson();
}
