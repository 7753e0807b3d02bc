package com.lorradex.service;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.lorradex.callback2.AppConstants;
import com.lorradex.callback2.SdkContext;
import com.lorradex.config.AppConfigHolder;

import org.json.JSONObject;

/**
 * The SDK and app info the debug channel hands to the plugin handler.
 */
public class SdkInfoProvider {
    public static final SdkInfoProvider instance = new SdkInfoProvider();

    // The SDK version and whether the SDK was loaded as a plugin.
    public JSONObject getSdkInfo() {
        JSONObject json = new JSONObject();
        try {
            json.put("sdk_version", AppConstants.SDK_VERSION);
            json.put("is_plugin", AppConstants.isPlugin());
        } catch (Exception ignored) {
        }
        return json;
    }

    // The app id of the app config and the host app's package and version; only the app id
    // before SdkContext.init.
    public JSONObject getAppInfo() {
        JSONObject json = new JSONObject();
        try {
            json.put("app_id", AppConfigHolder.getInstance().getAppId());
            Context context = SdkContext.getContext();
            if (context != null) {
                json.put("package_name", context.getPackageName());
                PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                json.put("app_version", info.versionName);
                json.put("version_code", info.versionCode);
            }
        } catch (Exception ignored) {
        }
        return json;
    }
}
