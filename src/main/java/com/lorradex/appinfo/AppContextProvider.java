package com.lorradex.appinfo;

import com.lorradex.bridge4.Preferences;
import com.lorradex.config.AppConfigHolder;
import com.lorradex.service.ServiceLocator;

/**
 * The host app's Preferences, found by app id among those that have reached the SDK's services
 * (ServiceLocator.resolve).
 */
public class AppContextProvider {
    private static final AppContextProvider INSTANCE = new AppContextProvider();

    public static AppContextProvider getInstance() {
        return INSTANCE;
    }

    // The Preferences of the app the app config names.
    public static Preferences getPreferences() {
        return INSTANCE.getPreferences(AppConfigHolder.getInstance().getAppId());
    }

    // Null while no Preferences with this app id has been seen.
    public Preferences getPreferences(String appId) {
        return ServiceLocator.resolve(appId);
    }
}
