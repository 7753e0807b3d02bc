package com.lorradex.model;

import org.json.JSONObject;

/**
 * The ad's second conversion link ("sub_convert_link").
 */
public class SubConvertLinkModel {

    public SubConvertLinkModel(JSONObject json, boolean fromLandingPage) {
    }
}
