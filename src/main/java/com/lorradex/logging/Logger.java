/*
 * Declares the logging contract that RemoteLoggerProxy forwards, either to a local Logger or
 * through a Function transactor. It covers setup through initialize and configure, tagged messages
 * with optional Throwables, the lifecycle calls flush, close and clear, and an injected
 * ScheduledExecutorService.
 */
package com.lorradex.logging;

import android.content.Context;

import java.util.concurrent.ScheduledExecutorService;

import org.json.JSONObject;

public interface Logger {
    /**
     * Through the proxy's transactor path, a null reply to this call comes back as false.
     */
    boolean initialize(Context context, JSONObject config);
    void flush();
    void close();
    void debug(String tag, String message);
    void info(String tag, String message);
    void warn(String tag, String message);
    void verbose(String tag, String message);
    void warnWithThrowable(String tag, String message, Throwable throwable);
    void warnThrowable(String tag, Throwable throwable);
    void logError(String tag, Throwable throwable);
    void logErrorMessage(String tag, String message, Throwable throwable);
    void setLevel(int level);
    void setPrefix(String prefix);
    void clear();
    void trace(String tag, String message);
    void configure(Context context, String endpoint, String apiVersion);

    void setExecutor(ScheduledExecutorService service);

}
