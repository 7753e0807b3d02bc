/*
 * Records the latest download state of each package in a concurrent map, one entry per package
 * that each call replaces, so only the newest status, its sizes and the time it was recorded are
 * kept. The six on* methods differ only in the status they pass to record; idle, finished and
 * installed store sizes of 0.
 */
package com.lorradex.tracking;

import android.text.TextUtils;

import com.lorradex.hls.Logger;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The last download state of each app a download ad installs, by package: "idle", "active",
 * "paused", "failed", "finished" or "installed", with the sizes the state came with.
 */
public final class DownloadEventTracker {
    public static final Map<String, State> STATES = new ConcurrentHashMap<>();

    private DownloadEventTracker() {
    }

    public static final class State {
        public final String status;
        public final long currentSize;
        public final long totalSize;
        public final long time;

        State(String status, long currentSize, long totalSize) {
            this.status = status;
            this.currentSize = currentSize;
            this.totalSize = totalSize;
            // Wall-clock time taken when the state is built, which is the moment record runs.
            this.time = System.currentTimeMillis();
        }
    }

    public static void onIdle(String packageName) {
        record(packageName, "idle", 0L, 0L);
    }

    public static void onActive(String packageName, long currentSize, long totalSize) {
        record(packageName, "active", currentSize, totalSize);
    }

    public static void onPaused(String packageName, long currentSize, long totalSize) {
        record(packageName, "paused", currentSize, totalSize);
    }

    public static void onFailed(String packageName, long currentSize, long totalSize) {
        record(packageName, "failed", currentSize, totalSize);
    }

    public static void onFinished(String packageName) {
        record(packageName, "finished", 0L, 0L);
    }

    public static void onInstalled(String packageName) {
        record(packageName, "installed", 0L, 0L);
    }

    private static void record(String packageName, String status, long currentSize, long totalSize) {
        // Null or empty package names are dropped without recording or logging.
        if (TextUtils.isEmpty(packageName)) {
            return;
        }
        // For example, onActive("a.b", 512, 2048) after onPaused for the same package replaces
        // that entry and logs "a.b active 512/2048".
        STATES.put(packageName, new State(status, currentSize, totalSize));
        Logger.debugWithTag("DownloadEvent", packageName + " " + status + " " + currentSize + "/" + totalSize);
    }
}
