/*
 * Maps an operator MCC+MNC string to a carrier code string and reconciles SIM and network operator
 * codes into one result. getCarrierType maps the single code read through
 * CarrierInfo.getOperatorCode, while resolveCarrierType reads the SIM and network MCC and MNC
 * separately, checks availability, and then prefers a recognised SIM code over the network one.
 */
package com.lorradex.carrier;

import android.content.Context;
import android.text.TextUtils;

import com.lorradex.bridge4.Preferences;
import com.lorradex.meta.ClassMeta;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@ClassMeta({0, 1, 290, 21})
public class CarrierType {
    // The three non-zero codes mapOperatorCode can return; membership is how resolveCarrierType
    // tells a recognised carrier from "0".
    public static final List<String> codes = new ArrayList<>(Arrays.asList("1", "3", "2"));

    // 运营商类型，0-未知, 1-中国移动, 2-中国联通, 3-中国电信
    public static String getCarrierType(Context ctx, Preferences preferences) {
        String mccMnc = CarrierInfo.getOperatorCode(ctx, preferences);
        return mapOperatorCode(mccMnc);
    }


    public static String mapOperatorCode(String mccMnc) {
        // Any code not listed, including an empty string, falls to "0"; a null argument makes the
        // string switch throw NullPointerException.
        switch (mccMnc) {
            case "46000":
            case "46002":
            case "46004":
            case "46007":
            case "46008":
                return "1";
            case "46003":
            case "46005":
            case "46011":
                return "3";
            case "46001":
            case "46006":
            case "46009":
                return "2";
            default:
                return "0";
        }
    }

    // 除 0-3 外：4-无运营商信息, 5-不可用, 6-SIM 与网络运营商不一致
    public static String resolveCarrierType(Preferences preferences, Context context) {
        String simMcc = CarrierInfo.getSimMcc(preferences, context);
        String simMnc = CarrierInfo.getSimMnc(preferences, context);
        String networkMcc = CarrierInfo.getNetworkMcc(preferences, context);
        String networkMnc = CarrierInfo.getNetworkMnc(preferences, context);
        // Availability is checked after all four reads, and returns "5" before any code is
        // compared.
        if (!CarrierInfo.isAvailable(context)) {
            return "5";
        }

        if (!TextUtils.isEmpty(simMcc) && !TextUtils.isEmpty(simMnc)) {
            if (!TextUtils.isEmpty(networkMcc) && !TextUtils.isEmpty(networkMnc)) {

                String simTypeCode = mapOperatorCode(simMcc + simMnc);
                String netTypeCode = mapOperatorCode(networkMcc + networkMnc);
                // Both sides recognised but different gives "6", e.g. SIM 46000 maps to "1" and
                // network 46001 to "2".
                if (codes.contains(simTypeCode) && codes.contains(netTypeCode)) {
                    if (!netTypeCode.equals(simTypeCode)) {
                        return "6";
                    }
                }
                // With only one side recognised the SIM wins first, e.g. SIM 46099 gives "0" and
                // network 46003 gives "3", so "3" is returned.
                if (codes.contains(simTypeCode)) {
                    return simTypeCode;
                } else if (codes.contains(netTypeCode)) {
                    return netTypeCode;
                }
                return "0";
            } else {
                // With no network pair the SIM code is returned as mapped, which may be "0" rather
                // than "4".
                return mapOperatorCode(simMcc + simMnc);
            }
        } else if (!TextUtils.isEmpty(networkMcc) && !TextUtils.isEmpty(networkMnc)) {
            return mapOperatorCode(networkMcc + networkMnc);
        }

        // Reached only when neither side has both MCC and MNC.
        return "4";
    }
}
