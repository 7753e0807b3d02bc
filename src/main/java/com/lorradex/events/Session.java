/*
 * Declares a session's identity and settings accessors, dispatch and event tracking with optional
 * JSON extras, a flush, and access to a Preferences callback object.
 */
package com.lorradex.events;

import org.json.JSONObject;

import com.lorradex.bridge4.Preferences;

public interface Session {
    String getSessionKey();

    String getToken();

    String getDeviceId();

    String getName();

    boolean isDebug();

    int getVersion();

    boolean isEnabled();

    void dispatch(boolean critical, ClientInfo info);

    void dispatchWithExtras(boolean critical, ClientInfo info, JSONObject extras);

    void trackEvent(String title, JSONObject extras);

    void flush();

    Preferences getCallback();

    String getAppId();
}
