package com.lorradex.settings;

import android.os.SystemClock;

import com.lorradex.net.Response;
import com.lorradex.report.SettingsReporter;

/**
 * Handles a settings response that arrived: SettingsResponseCallback decodes it and hands it to
 * the manager's listener, which applies it when state_code is 20000. Any other outcome counts as a
 * failed attempt and goes to SettingsManager.handleFailure.
 */
public class SettingsSuccessTask implements Runnable {

    public final SettingsRequestCallback callback;
    public final Response response;

    public SettingsSuccessTask(SettingsRequestCallback callback, Response response) {
        this.callback = callback;
        this.response = response;
    }

    @Override
    public void run() {
        SettingsManager manager = callback.manager;
        callback.step[0] = 2;
        // SettingsResponseCallback times on the wall clock, so its start is moved there.
        long elapsed = SystemClock.elapsedRealtime() - callback.startTime;
        // Nothing decoded leaves this code: the listener was not called.
        manager.lastStateCode = -3;
        manager.lastMessage = "undecodable settings response";
        new SettingsResponseCallback(manager, System.currentTimeMillis() - elapsed, callback.params).onResult(response);
        SettingsManager.getRequestingFlag(manager).set(false);
        int stateCode = manager.lastStateCode;
        String message = manager.lastMessage;
        if (stateCode == 20000) {
            callback.step[0] = 3;
            callback.code[0] = 0;
        } else {
            callback.code[0] = stateCode;
            SettingsManager.handleFailure(manager, callback.request, callback.attempt, stateCode,
                    message, callback.useCache, callback.fallback);
        }
        byte[] body = response != null ? response.getBytes() : null;
        try {
            callback.extra.put("net", manager.timings.opt("net"));
        } catch (Exception ignored) {
        }
        SettingsReporter.report(callback.step[0], callback.code[0], SystemClock.elapsedRealtime() - callback.startTime,
                callback.reportable, callback.attempt == 0, callback.extra, body != null ? body.length : -1L,
                stateCode == 20000 ? null : message);
    }
}
