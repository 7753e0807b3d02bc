package com.lorradex.hnb;

import android.text.TextUtils;

import com.lorradex.bridge4.ExtendedProfile;
import com.lorradex.config.AppConfigHolder;
import com.lorradex.device.DeviceIds;
import com.lorradex.service.ServiceLocator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adds the device's IMEI to a report's device info: its MD5 as "imei_md5" when the app config is
 * in privacy mode, otherwise the IMEI itself as "imei".
 */
public final class ExtraInfoAppender {

    private ExtraInfoAppender() {
    }

    public static void append(JSONObject deviceInfo) throws JSONException {
        if (deviceInfo == null) {
            return;
        }
        if (TextUtils.equals(AppConfigHolder.getInstance().getConfig().optString("mode"), "privacy")) {
            deviceInfo.put("imei_md5", DeviceIds.getImeiMd5());
        } else {
            ExtendedProfile profile = ServiceLocator.get("device_info_new");
            deviceInfo.put("imei", profile == null ? null : profile.formatBoxed((Boolean) null));
        }
    }
}
