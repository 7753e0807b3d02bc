/*
 * Handles the failure of a settings request on a background thread. It clears the manager's
 * requesting flag, so a later request is not blocked. It then writes step 0 and code -2 into the
 * arrays it shares with the callback, passes the failure to SettingsManager.handleFailure, and
 * reports the elapsed time through SettingsReporter.
 */
package com.lorradex.settings;

import android.os.SystemClock;

import com.lorradex.meta.ClassMeta;
import com.lorradex.report.SettingsReporter;
import com.lorradex.hls.Logger;

/**
 * 失败任务
 */

@ClassMeta(ids = {0, 1, 548, 1734})
public class SettingsFailureTask implements Runnable {

    public final SettingsRequestCallback callback;
    public final Throwable error;

    /**
     * 构造函数
     *
     * @param callback 回调处理器
     * @param e        异常对象
     */
    public SettingsFailureTask(SettingsRequestCallback callback, Throwable e) {
        this.callback = callback;
        this.error = e;
    }

    @Override
    public void run() {
        // The logged text and the message passed on both build on error.getMessage(), so they
        // carry the cause's own message.
        Logger.warn("SdkSettingsHelper", "----网络错误，服务器无响应，稍后会尝试重新拉取配置----，setting request failed..." + error.getMessage());
        // Cleared before handleFailure runs, so any new request that handleFailure starts is not
        // blocked by this one.
        SettingsManager.getRequestingFlag(callback.manager).set(false);
        callback.step[0] = 0;
        callback.code[0] = -2;
        SettingsManager.handleFailure(callback.manager, callback.request, callback.attempt,
                callback.code[0], "request fail：" + error.getMessage(), callback.useCache, callback.fallback);
        // Measured with SystemClock.elapsedRealtime, so callback.startTime must come from the same
        // clock for the duration to be meaningful.
        long duration = SystemClock.elapsedRealtime() - callback.startTime;
        // The fifth argument is true only for attempt 0.
        SettingsReporter.report(callback.step[0], callback.code[0],
                duration, callback.reportable, callback.attempt == 0, callback.extra, -1L, null);
    }
}
