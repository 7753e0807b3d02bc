package com.lorradex.yq;

import android.content.Context;
import android.hardware.display.DisplayManager;
import android.view.Display;

import com.lorradex.callback2.SdkContext;

/**
 * Reads the current {@link DeviceState} from the default display of the SDK's context.
 */
public final class DeviceStateProvider {
    // Used before the SDK has a context, or when the display reports no rate.
    private static final float DEFAULT_REFRESH_RATE = 60f;

    private static final DeviceStateProvider INSTANCE = new DeviceStateProvider();

    private DeviceStateProvider() {
    }

    public static DeviceStateProvider getInstance() {
        return INSTANCE;
    }

    // Read on every call, since the display may switch its rate while the app runs.
    public DeviceState getState() {
        float rate = DEFAULT_REFRESH_RATE;
        try {
            Context context = SdkContext.getContext();
            DisplayManager dm = context == null ? null
                    : (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
            Display display = dm == null ? null : dm.getDisplay(Display.DEFAULT_DISPLAY);
            if (display != null && display.getRefreshRate() > 0) {
                rate = display.getRefreshRate();
            }
        } catch (Throwable ignore) {
        }
        return new DeviceState(rate);
    }
}
