package com.lorradex.model;

import org.json.JSONObject;

/**
 * One item of a list: its data and the id of the template that shows it.
 */
public class DataItem {

    public final JSONObject data;
    public final String id;

    public DataItem(JSONObject data, String id) {
        this.data = data;
        this.id = id;
    }

    public JSONObject getData() {
        return data;
    }

    public String getId() {
        return id;
    }
}
