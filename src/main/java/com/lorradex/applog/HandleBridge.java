/*
 * Static accessors for the device fields of app-log headers. They read from three places: the
 * system_context service for a Context (display metrics, telephony, brightness, power), the
 * device_info_new profile for identifiers and operator, and Build, Locale, TimeZone and
 * NetworkInterface for the rest. Every call looks its service up again and nothing is cached, so a
 * service registered later is picked up on the next call.
 */
package com.lorradex.applog;

import android.content.Context;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.lorradex.bridge4.AppContext;
import com.lorradex.bridge4.ExtendedProfile;
import com.lorradex.service.ServiceLocator;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The device fields of the app-log headers, read from the framework and the device_info_new
 * profile. Each gives "" (or 0) when it cannot be read, as before SdkContext.init.
 */
final class HandleBridge {

    /**
     * Only static members; the class cannot be instantiated from outside.
     */
    private HandleBridge() {
    }

    private static Context context() {
        // Null until system_context is registered, which makes each Context-based getter fall back
        // to its default.
        AppContext app = ServiceLocator.get("system_context");
        return app == null ? null : app.getContext();
    }

    private static ExtendedProfile profile() {
        return ServiceLocator.get("device_info_new");
    }

    private static DisplayMetrics metrics() {
        Context context = context();
        return context == null ? null : context.getResources().getDisplayMetrics();
    }

    /**
     * Wraps the profile, telephony and Build values so they never come back as null.
     */
    private static String orEmpty(String value) {
        return value == null ? "" : value;
    }

    // The user agent; with include the WebView's.
    static String getUserAgent(boolean include) {
        ExtendedProfile profile = profile();
        return profile == null ? "" : orEmpty(profile.getFlagText(include));
    }

    // The IMEI; "" without the phone permission.
    static String getDeviceId(Boolean flag) {
        ExtendedProfile profile = profile();
        return profile == null ? "" : orEmpty(profile.formatBoxed(flag));
    }

    // The android id.
    static String getOpenUdid() {
        ExtendedProfile profile = profile();
        return profile == null ? "" : orEmpty(profile.getHostName());
    }

    // The Wi-Fi interface's hardware address; "" where the system hides it.
    static String getMacAddress(Boolean flag) {
        try {
            // getNetworkInterfaces can return null, and the NullPointerException that
            // Collections.list then throws is caught below and also yields "". Only an interface
            // named wlan0, in any case, is read, and the first match returns.
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!"wlan0".equalsIgnoreCase(nif.getName())) {
                    continue;
                }
                // A null address returns "" at once, without looking at any other interface.
                byte[] mac = nif.getHardwareAddress();
                if (mac == null) {
                    return "";
                }
                StringBuilder sb = new StringBuilder();
                for (byte b : mac) {
                    if (sb.length() > 0) {
                        sb.append(':');
                    }
                    // b & 0xff turns the signed byte into 0..255 so %02x prints two digits: byte
                    // -1 gives "ff" rather than a sign-extended value. Colons go only between
                    // bytes, and Locale.US keeps the digits ASCII.
                    sb.append(String.format(Locale.US, "%02x", b & 0xff));
                }
                return sb.toString();
            }
        } catch (Throwable ignored) {
        }
        return "";
    }

    // The SIM operator's MCC and MNC.
    static String getSimOperator() {
        Context context = context();
        try {
            // A null or throwing system service gives "".
            TelephonyManager tm = context == null ? null : (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return tm == null ? "" : orEmpty(tm.getSimOperator());
        } catch (Throwable e) {
            return "";
        }
    }

    private static String networkOperator() {
        ExtendedProfile profile = profile();
        // The cast selects the tagBoxed(Boolean) overload; getMcc and getMnc split its result at
        // index 3.
        return profile == null ? "" : orEmpty(profile.tagBoxed((Boolean) null));
    }

    static String getMcc() {
        String op = networkOperator();
        // "46001" gives "460"; a value shorter than 3 characters gives "".
        return op.length() >= 3 ? op.substring(0, 3) : "";
    }

    static String getMnc() {
        String op = networkOperator();
        // "46001" gives "01"; a value of exactly 3 characters gives "", as does a shorter one.
        return op.length() > 3 ? op.substring(3) : "";
    }

    // The offset of the default time zone from UTC, in whole hours.
    static int getTimezone() {
        // getRawOffset leaves out daylight saving, and integer division truncates toward zero:
        // 19800000 ms (+5:30) gives 5, and -12600000 ms (-3:30) gives -3.
        return TimeZone.getDefault().getRawOffset() / 3600000;
    }

    static String getDeviceModel() {
        return orEmpty(Build.MODEL);
    }

    static String getOsVersion() {
        return orEmpty(Build.VERSION.RELEASE);
    }

    static String getRom() {
        return orEmpty(Build.DISPLAY);
    }

    @SuppressWarnings("deprecation")
    static String getBuildSerial() {
        return orEmpty(Build.SERIAL);
    }

    static String getLanguage() {
        // Only the language code, such as "en" for en-US, unlike the full tag from
        // getLocaleLanguage.
        return Locale.getDefault().getLanguage();
    }

    // The default locale as a language tag, e.g. "en-US".
    static String getLocaleLanguage() {
        return Locale.getDefault().toLanguageTag();
    }

    static int getScreenWidth() {
        // 0 while no Context is available; the same holds for the height and the density.
        DisplayMetrics dm = metrics();
        return dm == null ? 0 : dm.widthPixels;
    }

    static int getScreenHeight() {
        DisplayMetrics dm = metrics();
        return dm == null ? 0 : dm.heightPixels;
    }

    static int getDensityDpi() {
        DisplayMetrics dm = metrics();
        return dm == null ? 0 : dm.densityDpi;
    }

    // The screen brightness setting from 0 to 1; 0 when it cannot be read.
    static float getScreenBrightness() {
        Context context = context();
        if (context == null) {
            return 0f;
        }
        try {
            // getInt without a default throws when the setting is missing, and the catch below
            // turns that into 0.
            int value = Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
            // Clamping to 0..255 before dividing: 128 gives about 0.502, and an out-of-range 300
            // gives 1.
            return Math.max(0, Math.min(255, value)) / 255f;
        } catch (Throwable e) {
            return 0f;
        }
    }

    // Whether the screen is on; true when it cannot be read.
    static boolean isScreenOn() {
        Context context = context();
        PowerManager pm = context == null ? null : (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // A missing Context or PowerManager makes the result true.
        return pm == null || pm.isInteractive();
    }
}
