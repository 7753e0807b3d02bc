/*
 * Decides whether an event is kept by sampling. Empty or exempt keys are always kept. Otherwise a
 * rate from the csj_settings JSON, or the caller's rate when that JSON is absent, is compared with
 * a draw from a lazily created shared SecureRandom. Any error while reading settings keeps the
 * event.
 */
package com.lorradex.hls;

import android.os.Build;
import android.text.TextUtils;

import com.lorradex.event.ConfigKeys;
import com.lorradex.meta.ClassMeta;
import com.lorradex.service.ServiceLocator;
import com.lorradex.bridge4.CsjSettings;
import com.lorradex.bridge4.Preferences;

import java.security.SecureRandom;
import java.util.Random;

import org.json.JSONObject;

@ClassMeta(value = {0x0, 0x1, 0x63e, 0xd})
public class SampleUtil {

    public static volatile Random random = null;

    public static boolean shouldSample(Preferences preferences, String key, double rate) {
        if (TextUtils.isEmpty(key) || ConfigKeys.EXEMPT_KEYS.contains(key)) {
            return true;
        }
        try {
            JSONObject settings = ((CsjSettings) ServiceLocator.get("csj_settings", preferences)).getSettingsJson();
            if (settings == null) {
                return decide(rate);
            }
            // A settings entry under the key overrides the passed rate. If the key is missing,
            // optDouble returns rate.
            return decide(settings.optDouble(key, rate));
        } catch (Throwable th) {
            Logger.error("sample throwable:" + th.getMessage());
            return true;
        }
    }

    private static boolean decide(double d) {
        if (d >= 1.0d) {
            return true;
        }
        if (d <= 0.0d) {
            return false;
        }
        // A rate between 0 and 1 keeps the event with about that probability. For example, d =
        // 0.25 gives a threshold of 250000, so draws 0..249999 out of 1000000 pass.
        return getRandom().nextInt(1000000) < ((int) (1000000.0d * d));
    }

    private static Random getRandom() {
        if (random != null) {
            return random;
        }
        // 0x1a is API level 26, where getInstanceStrong is available. If it throws, a default
        // SecureRandom is used instead.
        if (Build.VERSION.SDK_INT >= 0x1a) {
            try {
                random = SecureRandom.getInstanceStrong();
            } catch (Throwable th) {
                random = new SecureRandom();
            }
        } else {
            random = new SecureRandom();
        }
        return random;
    }
}
