package com.lorradex.tk;

import android.content.Context;

import com.lorradex.bridge4.ExtendedProfile;
import com.lorradex.service.ServiceLocator;

/**
 * The network the reports name as conn_type.
 */
public final class NetworkUtils {

    private NetworkUtils() {
    }

    // The network type code of the device_info_new profile, read now: 0 none, 1 mobile, 2 2G,
    // 3 3G, 4 Wi-Fi, 5 4G, 6 5G; 0 also before SdkContext.init.
    public static int getConnType(Context context) {
        ExtendedProfile profile = ServiceLocator.get("device_info_new");
        if (context == null || profile == null) {
            return 0;
        }
        return profile.getFlagCode(false);
    }
}
