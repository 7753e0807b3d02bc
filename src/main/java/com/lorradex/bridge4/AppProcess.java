package com.lorradex.bridge4;

/**
 * The process the SDK runs in: whether its name is known, the name, and whether it is the app's
 * main process.
 */
public interface AppProcess {
    boolean isReady();

    String getValue();

    boolean isMainProcess();
}
