package com.lorradex.render;

import com.lorradex.view.BaseView;

import org.json.JSONObject;

/**
 * Told each time data has been bound to a component and its attributes applied again.
 */
public interface DataCallback {

    void onDataBound(BaseView view, JSONObject data);
}
