/*
 * Receives the network result of a settings request and moves the handling onto a background
 * thread. It carries the request's whole context so the success and failure tasks can act on it:
 * the manager, the parameters, the start time, the attempt number, the cache and fallback options
 * and the report data. code and step are one-element arrays passed in by the creator, so values
 * the tasks write into them can be seen by anyone else holding the same arrays.
 */
package com.lorradex.settings;

import org.json.JSONObject;

import com.lorradex.meta.ClassMeta;
import com.lorradex.request.SettingsRequest;
import com.lorradex.net.CallbackHandler;
import com.lorradex.net.Response;
import com.lorradex.util.ThreadUtils;

/**
 * 配置请求回调
 */

@ClassMeta(ids = {0, 1, 548, 133})
public class SettingsRequestCallback implements CallbackHandler {

    public final SettingsManager manager;
    public final JSONObject params;
    public final long startTime;
    // Mutable holder: SettingsFailureTask writes -2 here before reporting.
    public final int[] code;
    public final int[] step;
    public final SettingsRequest request;
    // Number of this attempt; 0 is reported as the first attempt.
    public final int attempt;
    public final boolean useCache;
    public final JSONObject fallback;
    public final boolean reportable;
    public final JSONObject extra;

    /**
     * 构造函数
     */
    public SettingsRequestCallback(SettingsManager manager, JSONObject params,
                                   long startTime, int[] code, int[] step,
                                   SettingsRequest request, int attempt, boolean useCache,
                                   JSONObject fallback, boolean reportable, JSONObject extra) {
        this.manager = manager;
        this.params = params;
        this.startTime = startTime;
        this.code = code;
        this.step = step;
        this.request = request;
        this.attempt = attempt;
        this.useCache = useCache;
        this.fallback = fallback;
        this.reportable = reportable;
        this.extra = extra;
    }

    @Override
    public void onResult(Response response) {
        // Reports the request, tagged "net", before the response is handed off, so this happens on
        // the calling thread.
        SettingsManager.reportRequest(manager, params, "net", startTime);
        ThreadUtils.runAsync(new SettingsSuccessTask(this, response));
    }

    @Override
    public void onError(int errorCode, String message, Throwable error) {
        // errorCode and message are not used; only the Throwable is passed on, and it supplies the
        // failure text.
        ThreadUtils.runAsync(new SettingsFailureTask(this, error));
    }
}
