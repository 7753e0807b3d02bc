package com.lorradex.device;

import android.text.TextUtils;

import com.lorradex.bridge4.ExtendedProfile;
import com.lorradex.hls.HexDigest;
import com.lorradex.service.ServiceLocator;

/**
 * Hashed forms of the device's ids, for reports made in privacy mode.
 */
public final class DeviceIds {

    // The MD5 of the IMEI the device profile gives (the value StatsEvent reports as "imei"
    // otherwise); "" when there is none.
    public static String getImeiMd5() {
        try {
            ExtendedProfile profile = (ExtendedProfile) ServiceLocator.get("device_info_new");
            String imei = profile != null ? profile.formatBoxed((Boolean) null) : null;
            return TextUtils.isEmpty(imei) ? "" : HexDigest.md5(imei);
        } catch (Throwable t) {
            return "";
        }
    }
}
