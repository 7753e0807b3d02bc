package com.lorradex.carrier;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.lorradex.bridge4.Preferences;

/**
 * The operator codes TelephonyManager reports: the SIM's and the network's, each an MCC (three
 * digits) followed by an MNC (two or three). A missing code, or one the host's controls keep the
 * SDK from reading, is "".
 */
public final class CarrierInfo {

    // The SIM's MCC and MNC together, e.g. "46001".
    public static String getOperatorCode(Context context, Preferences preferences) {
        return readable(preferences) ? simOperator(context) : "";
    }

    public static String getSimMcc(Preferences preferences, Context context) {
        return readable(preferences) ? mcc(simOperator(context)) : "";
    }

    public static String getSimMnc(Preferences preferences, Context context) {
        return readable(preferences) ? mnc(simOperator(context)) : "";
    }

    public static String getNetworkMcc(Preferences preferences, Context context) {
        return readable(preferences) ? mcc(networkOperator(context)) : "";
    }

    public static String getNetworkMnc(Preferences preferences, Context context) {
        return readable(preferences) ? mnc(networkOperator(context)) : "";
    }

    // False when the device has no telephony to ask (no service, or no radio at all).
    public static boolean isAvailable(Context context) {
        TelephonyManager manager = manager(context);
        try {
            return manager != null && manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
        } catch (Throwable t) {
            return false;
        }
    }

    // The host's controls, when given, must be open for the codes to be read, as for the SDK's
    // other device data (EventDispatcher's appState).
    private static boolean readable(Preferences preferences) {
        return preferences == null || preferences.isEnabled();
    }

    private static String simOperator(Context context) {
        TelephonyManager manager = manager(context);
        try {
            String code = manager != null ? manager.getSimOperator() : null;
            return code != null ? code : "";
        } catch (Throwable t) {
            return "";
        }
    }

    private static String networkOperator(Context context) {
        TelephonyManager manager = manager(context);
        try {
            String code = manager != null ? manager.getNetworkOperator() : null;
            return code != null ? code : "";
        } catch (Throwable t) {
            return "";
        }
    }

    private static String mcc(String operator) {
        return !TextUtils.isEmpty(operator) && operator.length() > 3 ? operator.substring(0, 3) : "";
    }

    private static String mnc(String operator) {
        return !TextUtils.isEmpty(operator) && operator.length() > 3 ? operator.substring(3) : "";
    }

    private static TelephonyManager manager(Context context) {
        return context != null ? (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE) : null;
    }
}
