package com.lorradex.config;

import com.lorradex.bridge4.ExtendedProfile;

/**
 * The sender the ad_log dispatcher hands its events to, and what the events and uploaders read
 * from it: the app-log config and the device profile.
 */
public interface ConfigSource {

    AppLogger getConfigManager();

    ExtendedProfile getDeviceInfo();

    // Turns uploading on or off; events taken while it is off wait for the next start(true).
    void start(boolean enabled);

    void dispatch(ReportEvent event);
}
