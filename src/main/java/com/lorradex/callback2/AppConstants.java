package com.lorradex.callback2;

import android.content.Context;

/**
 * Values that describe this SDK build and how it was loaded.
 */
public final class AppConstants {
    public static final String SDK_VERSION = "7.8.1.4";

    // The token the analytics session hands out; empty until one is set.
    public static volatile String token = "";

    // True when the SDK's classes come from a class loader other than the host app's, as when a
    // plugin framework loads them.
    public static boolean isPlugin() {
        Context context = SdkContext.getContext();
        return context != null && context.getClassLoader() != AppConstants.class.getClassLoader();
    }
}
