package com.lorradex.config;

/**
 * The app-log config manager the ad_log dispatcher, its sender and the uploaders share.
 */
public class AppLogger {
    public final AppConfig config;

    public AppLogger(AppConfig config) {
        this.config = config;
    }

    public AppConfig getConfig() {
        return config;
    }
}
