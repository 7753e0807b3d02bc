package com.lorradex.device;

import com.lorradex.storage.StorageLimits;

/**
 * The channel this SDK build runs in and the device id it runs under.
 */
public final class DeviceInfo {

    public static String getChannel() {
        return StorageLimits.channel;
    }

    public static String getDeviceId() {
        return DeviceIdProvider.getId();
    }
}
