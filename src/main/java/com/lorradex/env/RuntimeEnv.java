package com.lorradex.env;

import android.app.Application;

import java.util.HashMap;
import java.util.Map;

/**
 * What the running process tells the stores it opens.
 */
public final class RuntimeEnv {
    private RuntimeEnv() {
    }

    // The options a store is opened with: the name of the process that opens it, so a store kept
    // per process finds its own values.
    public static Map<String, Object> storageOption() {
        Map<String, Object> options = new HashMap<>();
        options.put("process", Application.getProcessName());
        return options;
    }
}
