/*
 * Declares operations for a device ID, feature and permission checks, event and URL formatting, a
 * session ID, JSON configuration, error reporting, touch dispatch, mode, duration and window size.
 */
package com.lorradex.bridge4;

import android.view.MotionEvent;

import org.json.JSONObject;

public interface EventReporter {
    String getDeviceId();

    boolean isSupported(String feature);

    /**
     * The only method here declared to throw, so callers must handle a checked Exception.
     */
    boolean checkPermission(String permission, String action) throws Exception;

    String formatEvent(String eventType, long timestamp, int x, boolean flag);

    String buildUrl(String baseUrl, String state);

    String getSessionId();

    void applyJson(JSONObject config);

    void reportError(String errorDetail);

    void dispatchTouch(MotionEvent event);

    void setMode(int type);

    void recordDuration(long duration, int usageSeconds);

    void setWindow(int _w,int _h,boolean force);
}
