/*
 * Callbacks for response outcomes: text messages at several levels, coded failures, a status code
 * with the raw body, and parsed JSON.
 */
package com.lorradex.vgn;

import org.json.JSONObject;

public interface ResponseListener {
    void onMessage(String message);

    void onWarning(String warning);

    void onFailure(int code, String error);

    void onSuccess(String message);

    void onDone(String summary);

    void onInfo(String info);

    void onResult(int statusCode, String rawResponse);

    void onJson(JSONObject data);
}
