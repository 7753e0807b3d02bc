package com.lorradex.display;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;

import com.lorradex.callback2.SdkContext;

/**
 * Screen sizes in pixels. A null context falls back to the SDK context, then to the system
 * resources.
 */
public class DensityUtils {

    private static Resources resources(Context context) {
        if (context == null) {
            context = SdkContext.getContext();
        }
        return context != null ? context.getResources() : Resources.getSystem();
    }

    private static DisplayMetrics metrics(Context context) {
        return resources(context).getDisplayMetrics();
    }

    public static int getScreenWidth(Context context) {
        return metrics(context).widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return metrics(context).heightPixels;
    }

    // The platform's status_bar_height dimension, or 0 where the platform has none.
    public static float getStatusBarHeight(Context context) {
        Resources resources = resources(context);
        int id = resources.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0f;
    }

    // From Android 9 a full-screen window may be laid out under a display cutout and the status
    // bar, so the top bar must make room for it.
    public static boolean isStatusBarAdaptive() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
    }
}
