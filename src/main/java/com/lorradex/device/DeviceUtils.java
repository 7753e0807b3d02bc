package com.lorradex.device;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

/**
 * Device state read from the framework.
 */
public final class DeviceUtils {

    public static final class Battery {

        // The charge as a fraction of full, from the sticky battery broadcast; -1 when it cannot
        // be read.
        public static float getBatteryRatio(Context context) {
            if (context == null) {
                return -1f;
            }
            try {
                Intent status = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
                if (status == null) {
                    return -1f;
                }
                int level = status.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                int scale = status.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
                if (level < 0 || scale <= 0) {
                    return -1f;
                }
                return level / (float) scale;
            } catch (Throwable t) {
                return -1f;
            }
        }
    }
}
