package com.lorradex.applog;

import com.lorradex.bridge4.CsjSettings;
import com.lorradex.service.ServiceLocator;
import com.lorradex.service.SettingsService;

/**
 * Where AppLogReporter posts: the mediation log URL of the settings.
 */
final class CallbackSink {

    private CallbackSink() {
    }

    // "" while the settings name none.
    static String get() {
        CsjSettings settings = ServiceLocator.get("csj_settings");
        return settings == null ? "" : settings.getSettings().optString(SettingsService.KEY_MEDIATION_LOG_URL, "");
    }
}
