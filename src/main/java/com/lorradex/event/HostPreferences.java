/*
 * A single shared instance answers the ad_log service's Preferences calls for the host app without
 * keeping any state of its own. Each call reads afresh: the config JSON from AppConfigHolder, and
 * package details through the PackageManager of the SDK context. Values therefore follow a
 * replaced config or a context set later, at the cost of a lookup per call. With no context set,
 * the name methods answer "" and the version code 0. applyState ignores what it is given.
 */
package com.lorradex.event;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.util.SparseArray;

import com.lorradex.bridge3.ClientApi;
import com.lorradex.bridge3.RecordInfo;
import com.lorradex.bridge4.Preferences;
import com.lorradex.callback2.AppConstants;
import com.lorradex.callback2.SdkContext;
import com.lorradex.config.AppConfigHolder;

import java.util.Collections;
import java.util.Map;

import org.json.JSONObject;

/**
 * The host app's Preferences as the ad_log service reports it: its app id (the key) and the
 * switches come from the app config, its names and version from the package. The other members
 * describe nothing here and answer empty.
 */
public class HostPreferences implements Preferences {
    private static final HostPreferences INSTANCE = new HostPreferences();

    public static HostPreferences getInstance() {
        return INSTANCE;
    }

    /**
     * Fetched anew on every call rather than held, so each switch reflects whatever config
     * AppConfigHolder holds at that moment.
     */
    private static JSONObject appConfig() {
        return AppConfigHolder.getInstance().getConfig();
    }

    /**
     * Null when the SDK context is not set yet or the package lookup throws; the version getters
     * then fall back to "" or 0. Flags 0 request no optional sections of PackageInfo, only the
     * basic fields read here.
     */
    private static PackageInfo packageInfo() {
        Context context = SdkContext.getContext();
        if (context == null) {
            return null;
        }
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public String getKey() {
        return AppConfigHolder.getInstance().getAppId();
    }

    // The multi-process switch: events from other processes go through the batch sender.
    @Override
    public boolean isEnabled() {
        // Only the exact value 1 turns it on; a missing key reads as 0, so the switch is off
        // unless the config sets it.
        return appConfig().optInt("multi_process", 0) == 1;
    }

    @Override
    public Object getValue(String key) {
        // A null key gives null without touching the config; any other key returns the raw config
        // value, which may be a nested JSONObject or JSONArray rather than a string.
        return key == null ? null : appConfig().opt(key);
    }

    @Override
    public String getTitle() {
        // The title is the app label, so it follows the same "" fallback when no context is set.
        return getDisplayName();
    }

    @Override
    public boolean isVisible() {
        return false;
    }

    @Override
    public String getHint() {
        return null;
    }

    @Override
    public String getSummary() {
        return null;
    }

    @Override
    public int getOrder() {
        return 0;
    }

    @Override
    public boolean isRequired() {
        return false;
    }

    @Override
    public boolean isReadOnly() {
        return false;
    }

    @Override
    public int[] getIndices() {
        return new int[0];
    }

    // No publisher is known.
    @Override
    public ClientApi getOwner() {
        return null;
    }

    @Override
    public int getPriority() {
        return 0;
    }

    @Override
    public int getWeight() {
        return 0;
    }

    @Override
    public int getLimit() {
        return 0;
    }

    @Override
    public RecordInfo getPolicy() {
        return null;
    }

    @Override
    public boolean isCached() {
        return false;
    }

    @Override
    public Map<String, Object> getAttributes() {
        return Collections.emptyMap();
    }

    @Override
    public void applyState(SparseArray state) {
    }

    // The app's version name.
    @Override
    public String getCategory() {
        PackageInfo info = packageInfo();
        // versionName can itself be null in the PackageInfo, and is then returned as null, not "".
        return info == null ? "" : info.versionName;
    }

    @Override
    public String getGroup() {
        return null;
    }

    @Override
    public String getAlias() {
        return null;
    }

    @Override
    public String getPattern() {
        return null;
    }

    @Override
    public boolean isHidden() {
        return false;
    }

    @Override
    public String getSuffix() {
        return null;
    }

    @Override
    public String getSdkVersion() {
        return AppConstants.SDK_VERSION;
    }

    @Override
    public String getDisplayName() {
        Context context = SdkContext.getContext();
        if (context == null) {
            return "";
        }
        ApplicationInfo info = context.getApplicationInfo();
        // A null ApplicationInfo skips the label lookup entirely, giving "".
        CharSequence label = info == null ? null : context.getPackageManager().getApplicationLabel(info);
        return label == null ? "" : label.toString();
    }

    @Override
    public String getPackageName() {
        Context context = SdkContext.getContext();
        return context == null ? "" : context.getPackageName();
    }

    @Override
    public int getVersionCode() {
        PackageInfo info = packageInfo();
        return info == null ? 0 : info.versionCode;
    }

    @Override
    public boolean isPlugin() {
        return AppConstants.isPlugin();
    }

    // The channel the app was distributed through, as the app config names it.
    @Override
    public String getDownloadChannel() {
        return appConfig().optString("channel", "");
    }

    @Override
    public boolean isCsj() {
        // Unlike multi_process, a missing csj_type counts as on: the default is 1, so only an
        // explicit other value, such as 2, makes this false.
        return appConfig().optInt("csj_type", 1) == 1;
    }
}
