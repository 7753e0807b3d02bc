/*
 * Reads device, app and network facts from the Android framework, resolving the context through
 * the "system_context" service on each call, so every value is read fresh except the network type.
 * getTimestampCode caches that type with its reading time in two volatile fields, while
 * getFlagCode reads it straight through readNetworkType. getFlagList walks the network interfaces
 * once per call, and isIpv4Enabled is built on it. getFlagText and getHeaders share one user-agent
 * path. Telephony and package lookups go through small helpers that return null, or let the
 * callers return 0 or false, when the context or the framework call fails.
 */
package com.lorradex.service;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.webkit.WebSettings;

import com.lorradex.bridge4.AppContext;
import com.lorradex.bridge4.ExtendedProfile;
import com.lorradex.callback.Cursor2;
import com.lorradex.callback.Listener;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The "device_info_new" service, read from the framework: Build, Settings.Secure,
 * TelephonyManager, ConnectivityManager, the network interfaces and the app's PackageInfo. The
 * callers read the android id (getHostName), the model (getHostAddress), the IMEI
 * (formatBoxed), the user agent (getFlagText), the client IPs (getFlagList: IPv4 first, then
 * IPv6), the network type (getTimestampCode) and isIpv4Enabled. The members that no caller
 * reads and whose names point at no framework value (getSignature, getSettingsEntry,
 * getAlgorithmId, getBlockSize, getBufferSize, getChunkId, getMarker, getNonce, getSeal,
 * getTraceId, isTracking, getEntry, getSessionKey, getInstallId) give null, 0 or false; the
 * settings handlers are only kept.
 */
public class DeviceInfoService implements ExtendedProfile {
    // Network type codes: 4 is Wi-Fi, the one the onlyWifi checks wait for.
    public static final int NETWORK_NONE = 0;
    /**
     * The codes are not ordered by speed: Wi-Fi is 4 while 4G is 5 and 5G is 6, so callers compare
     * against the constants rather than with greater-than or less-than.
     */
    public static final int NETWORK_MOBILE = 1;
    public static final int NETWORK_2G = 2;
    public static final int NETWORK_3G = 3;
    public static final int NETWORK_WIFI = 4;
    public static final int NETWORK_4G = 5;
    public static final int NETWORK_5G = 6;

    /**
     * The list is copy-on-write, so handlers can be added or replaced while another thread
     * iterates it.
     */
    private final List<Listener> settingsHandlers = new CopyOnWriteArrayList<>();
    /**
     * The volatile fields let any thread see the last reading; networkTypeTime 0 means nothing has
     * been read yet.
     */
    private volatile int networkType = NETWORK_NONE;
    private volatile long networkTypeTime;

    /**
     * The context can be null, so every caller checks it before use.
     */
    private static Context context() {
        return ((AppContext) ServiceLocator.get("system_context")).getContext();
    }

    /**
     * Returns null when there is no context or the package lookup throws, so getChecksum and
     * getInstallTime fall back to 0 and isFirstLaunch to false.
     */
    private static PackageInfo packageInfo(int flags) {
        Context context = context();
        if (context == null) {
            return null;
        }
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), flags);
        } catch (Exception e) {
            return null;
        }
    }

    private static TelephonyManager telephony() {
        Context context = context();
        return context == null ? null : (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    // The android id.
    @Override
    public String getHostName() {
        Context context = context();
        if (context == null) {
            return null;
        }
        // Settings.Secure.getString returns null when the setting is absent, and that null is
        // passed on.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    // The model.
    @Override
    public String getHostAddress() {
        return Build.MODEL;
    }

    @Override
    public String getProxyHost() {
        return System.getProperty("http.proxyHost");
    }

    @Override
    public String getProxyPort() {
        return System.getProperty("http.proxyPort");
    }

    @Override
    public String getRealm() {
        return Build.MANUFACTURER;
    }

    @Override
    public String getScheme() {
        return Build.BRAND;
    }

    // Where the app's package is installed.
    @Override
    public String getPath() {
        Context context = context();
        return context == null ? null : context.getApplicationInfo().sourceDir;
    }

    @Override
    public int getVersionNumber() {
        return Build.VERSION.SDK_INT;
    }

    @Override
    public String getRegionCode() {
        return Locale.getDefault().getCountry();
    }

    @Override
    public String getDialect() {
        return Locale.getDefault().getLanguage();
    }

    @Override
    public String getLocale() {
        return Locale.getDefault().toString();
    }

    // The app's package name.
    @Override
    public String getDomain() {
        Context context = context();
        return context == null ? null : context.getPackageName();
    }

    // The package that installed the app.
    @Override
    public String getOrigin() {
        Context context = context();
        if (context == null) {
            return null;
        }
        try {
            return context.getPackageManager().getInstallerPackageName(context.getPackageName());
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public String getSignature() {
        return null;
    }

    @Override
    public String getKeyId() {
        return Build.ID;
    }

    @Override
    public String getCycle() {
        return Build.VERSION.RELEASE;
    }

    @Override
    public String getHash() {
        return Build.FINGERPRINT;
    }

    // The app's version code.
    @Override
    public int getChecksum() {
        PackageInfo info = packageInfo(0);
        // versionCode is the int field, not the long version code.
        return info == null ? 0 : info.versionCode;
    }

    // The network type, read now.
    @Override
    public int getFlagCode(boolean include) {
        // Unlike getTimestampCode, this never touches the cached value and queries
        // ConnectivityManager on every call.
        return readNetworkType();
    }

    // The user agent: the system HTTP agent, or with include the WebView's.
    @Override
    public String getFlagText(boolean include) {
        if (include) {
            // A null WebView agent, for example when WebView fails to load, falls through to the
            // system property.
            String agent = getAgent();
            if (agent != null) {
                return agent;
            }
        }
        String agent = System.getProperty("http.agent");
        // An empty property is treated like a missing one, and the fallback is built as
        // "Dalvik/2.1.0 (Linux; U; Android <release>; <model> Build/<id>)" from the Build fields.
        if (agent == null || agent.isEmpty()) {
            agent = "Dalvik/2.1.0 (Linux; U; Android " + Build.VERSION.RELEASE + "; " + Build.MODEL
                    + " Build/" + Build.ID + ")";
        }
        return agent;
    }

    // The client IPs: index 0 the first IPv4 address, index 1 the first IPv6 address, "" where
    // there is none. With include, loopback addresses count too.
    @Override
    public String[] getFlagList(boolean include) {
        // Both slots start as "" so callers can test isEmpty without a null check.
        String[] ips = {"", ""};
        try {
            // Interfaces are scanned in enumeration order, and the first match of each family
            // wins; an exception anywhere, including a null enumeration passed to
            // Collections.list, stops the scan and returns whatever was found so far.
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                // Interfaces that are down are always skipped; loopback interfaces are skipped
                // only without include.
                if (!nif.isUp() || (!include && nif.isLoopback())) {
                    continue;
                }
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    if (!include && address.isLoopbackAddress()) {
                        continue;
                    }
                    if (address instanceof Inet4Address && ips[0].isEmpty()) {
                        ips[0] = address.getHostAddress();
                    } else if (address instanceof Inet6Address && ips[1].isEmpty() && !address.isLinkLocalAddress()) {
                        String host = address.getHostAddress();
                        int zone = host.indexOf('%');
                        // The scope suffix is cut off, so "2001:db8::1%wlan0" becomes
                        // "2001:db8::1".
                        ips[1] = zone < 0 ? host : host.substring(0, zone);
                    }
                }
            }
        } catch (Exception ignored) {
        }
        return ips;
    }

    // The MEID.
    @SuppressLint({"MissingPermission", "HardwareIds"})
    @Override
    public String describeBoxed(Boolean flag) {
        TelephonyManager tm = telephony();
        try {
            // Without the needed permission the framework throws a SecurityException, which is
            // caught here and yields null.
            return tm == null ? null : tm.getMeid();
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public Cursor2 getSettingsEntry(boolean include) {
        return null;
    }

    // The IMEI; null without the phone permission.
    @SuppressLint({"MissingPermission", "HardwareIds"})
    @Override
    public String formatBoxed(Boolean flag) {
        TelephonyManager tm = telephony();
        try {
            return tm == null ? null : tm.getImei();
        } catch (Exception e) {
            return null;
        }
    }

    // The subscriber id.
    @SuppressLint({"MissingPermission", "HardwareIds"})
    @Override
    public String labelBoxed(Boolean flag) {
        TelephonyManager tm = telephony();
        try {
            return tm == null ? null : tm.getSubscriberId();
        } catch (Exception e) {
            return null;
        }
    }

    // The SIM serial number.
    @SuppressLint({"MissingPermission", "HardwareIds"})
    @Override
    public String summarizeBoxed(Boolean flag) {
        TelephonyManager tm = telephony();
        try {
            return tm == null ? null : tm.getSimSerialNumber();
        } catch (Exception e) {
            return null;
        }
    }

    // The network operator (MCC and MNC).
    @Override
    public String tagBoxed(Boolean flag) {
        TelephonyManager tm = telephony();
        // Returns an empty string rather than null when there is no registered operator.
        return tm == null ? null : tm.getNetworkOperator();
    }

    // The WebView's user agent.
    @Override
    public String getAgent() {
        Context context = context();
        if (context == null) {
            return null;
        }
        try {
            // Throwable is caught, not just Exception, so a WebView that fails to initialise gives
            // null instead of an error.
            return WebSettings.getDefaultUserAgent(context);
        } catch (Throwable e) {
            return null;
        }
    }

    @Override
    public int getAlgorithmId() {
        return 0;
    }

    @Override
    public int getBlockSize() {
        return 0;
    }

    @Override
    public int getBufferSize() {
        return 0;
    }

    @Override
    public String getChunkId() {
        return null;
    }

    @Override
    public String getMarker() {
        return null;
    }

    @Override
    public String getNonce() {
        return null;
    }

    @Override
    public String getSeal() {
        return null;
    }

    // The network type, read again when the last reading is older than maxAgeMillis (0 reads it
    // now).
    @Override
    public int getTimestampCode(long maxAgeMillis) {
        long now = System.currentTimeMillis();
        // The reading is refreshed when none exists yet or it is at least maxAgeMillis old; with
        // maxAgeMillis 60000, a reading taken at 1000 is still returned at 30000 (29000 elapsed)
        // but is replaced at 61000.
        if (networkTypeTime == 0 || now - networkTypeTime >= maxAgeMillis) {
            networkType = readNetworkType();
            // The type and its time are written separately, so a concurrent reader may briefly
            // pair a new type with the old time.
            networkTypeTime = now;
        }
        return networkType;
    }

    @Override
    public void setSettingsHandler(Listener callback) {
        // Clearing first makes set replace every earlier handler, while attach only appends; a
        // null callback leaves the list empty.
        settingsHandlers.clear();
        if (callback != null) {
            settingsHandlers.add(callback);
        }
    }

    @Override
    public void attachSettingsHandler(Listener callback) {
        if (callback != null) {
            settingsHandlers.add(callback);
        }
    }

    @Override
    public String getTraceId() {
        return null;
    }

    @Override
    public boolean isTracking() {
        return false;
    }

    // The screen density.
    @Override
    public float getScale() {
        Context context = context();
        // density is the scale factor against a 160 dpi baseline, so 2.0 on a 320 dpi screen; 0 is
        // returned when there is no context.
        return context == null ? 0f : context.getResources().getDisplayMetrics().density;
    }

    // The headers a request from this device carries.
    @Override
    public Map<String, String> getHeaders(boolean include) {
        // A new map is built each call, so callers may add or change headers without affecting
        // later calls.
        Map<String, String> headers = new HashMap<>();
        headers.put("User-Agent", getFlagText(include));
        // toLanguageTag gives the BCP 47 form, for example "en-US", unlike getLocale's "en_US".
        headers.put("Accept-Language", Locale.getDefault().toLanguageTag());
        return headers;
    }

    @Override
    public String getEntry(int index) {
        return null;
    }

    @Override
    public String getSessionKey() {
        return null;
    }

    @Override
    public String getInstallId() {
        return null;
    }

    // When the app was first installed.
    @Override
    public long getInstallTime() {
        PackageInfo info = packageInfo(0);
        // firstInstallTime is in milliseconds since the epoch; 0 means the package lookup failed.
        return info == null ? 0L : info.firstInstallTime;
    }

    // Whether the app has never been updated since it was installed.
    @Override
    public boolean isFirstLaunch() {
        PackageInfo info = packageInfo(0);
        return info != null && info.firstInstallTime == info.lastUpdateTime;
    }

    @Override
    public boolean isDebuggable() {
        Context context = context();
        // The flag is read from the installed ApplicationInfo, so it reflects the build's
        // android:debuggable setting.
        return context != null && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    // Whether the device has an IPv4 address to connect from.
    @Override
    public boolean isIpv4Enabled() {
        return !getFlagList(false)[0].isEmpty();
    }

    /**
     * It uses the deprecated NetworkInfo API, so it reports only the active network's legacy type
     * and subtype.
     */
    @SuppressWarnings("deprecation")
    private static int readNetworkType() {
        Context context = context();
        if (context == null) {
            return NETWORK_NONE;
        }
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            if (info == null || !info.isConnected()) {
                return NETWORK_NONE;
            }
            // Ethernet is reported as Wi-Fi, so onlyWifi checks also pass on a wired link.
            if (info.getType() == ConnectivityManager.TYPE_WIFI || info.getType() == ConnectivityManager.TYPE_ETHERNET) {
                return NETWORK_WIFI;
            }
            if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
                // Any connected type that is neither Wi-Fi, Ethernet nor mobile, such as Bluetooth
                // or VPN, is reported as 1.
                return NETWORK_MOBILE;
            }
            // On a mobile link the subtype sets the generation: HSPA gives 3 and LTE gives 5;
            // IWLAN is grouped with 4G.
            switch (info.getSubtype()) {
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                case TelephonyManager.NETWORK_TYPE_IDEN:
                case TelephonyManager.NETWORK_TYPE_GSM:
                    return NETWORK_2G;
                case TelephonyManager.NETWORK_TYPE_UMTS:
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                case TelephonyManager.NETWORK_TYPE_HSPA:
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                    return NETWORK_3G;
                case TelephonyManager.NETWORK_TYPE_LTE:
                case TelephonyManager.NETWORK_TYPE_IWLAN:
                    return NETWORK_4G;
                case TelephonyManager.NETWORK_TYPE_NR:
                    return NETWORK_5G;
                default:
                    // Subtypes not listed, including unknown, fall back to the generic mobile code
                    // 1.
                    return NETWORK_MOBILE;
            }
        } catch (Exception e) {
            // Any framework failure is treated as having no network.
            return NETWORK_NONE;
        }
    }
}
