package com.lorradex.net;

import com.adsdk.strategy.StrategyResult;

/**
 * The outcome of one app-log upload: success, the HTTP (or 5xx local) code, the message, whether
 * the server answered but did not accept it (offline), the log id the server gave, the cause of a
 * failure, the address actually posted to, the base URL, and whether it was retried over the
 * direct-connect hosts.
 */
public class NetworkResponse implements StrategyResult {
    public final boolean success;
    public final int code;
    public final String message;
    public final boolean offline;
    public final String logId;
    public final Throwable error;
    public final String address;
    public final String url;
    public volatile boolean retried;

    public NetworkResponse(boolean success, int code, String message, boolean offline, String logId) {
        this(success, code, message, offline, logId, null);
    }

    public NetworkResponse(boolean success, int code, String message, boolean offline, String logId, Throwable error) {
        this(success, code, message, offline, logId, error, null, null);
    }

    public NetworkResponse(boolean success, int code, String message, boolean offline, String logId, Throwable error,
            String address, String url) {
        this.success = success;
        this.code = code;
        this.message = message;
        this.offline = offline;
        this.logId = logId;
        this.error = error;
        this.address = address;
        this.url = url;
    }

    public void setRetried(boolean retried) {
        this.retried = retried;
    }

    @Override
    public boolean isSuccess() {
        return success;
    }
}
