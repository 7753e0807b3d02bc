package com.lorradex.build;

import com.lorradex.callback2.AppConstants;

/**
 * Facts about this SDK build.
 */
public final class BuildInfo {

    public static String getSdkVersion() {
        return AppConstants.SDK_VERSION;
    }
}
