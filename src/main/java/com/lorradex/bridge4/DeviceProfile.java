/*
 * Deprecated contract for reading app identity, device identifiers, hardware, network, locale and
 * build details, plus status, permission and settings queries.
 */
package com.lorradex.bridge4;

import com.lorradex.callback.Cursor2;

@Deprecated
public interface DeviceProfile {

    String getAppId();

    int getVersionCode();

    String getPackageName();

    String getChannel();

    String getDeviceId();

    String getOaid();

    String getImei();

    String getMacAddress();

    int getNetworkType();

    String getCarrier();

    String getLanguage();

    String getCountry();

    String getTimeZone();

    String getOsVersion();

    String getModel();

    String getBrand();

    String getManufacturer();

    String getResolution();

    String getUserAgent();

    String getSdkVersion();

    String getAbi();

    String getBuildId();

    int getBatteryLevel();

    String getSerial();

    /**
     * getStatusCode, getPermissions and describeState take a primitive boolean, unlike the Flag
     * methods.
     */
    int getStatusCode(boolean include);

    String getAuthToken();

    String[] getPermissions(boolean include);

    /**
     * The five Flag methods take a boxed Boolean, so null is a possible argument alongside true
     * and false.
     */
    String describeFlag(Boolean flag);

    Cursor2 getSettings();

    String formatFlag(Boolean flag);

    String labelFlag(Boolean flag);

    String summarizeFlag(Boolean flag);

    String tagFlag(Boolean flag);

    String describeState(boolean include);

    String getRegion();

    String getUrl();

    String getBundleId();

    int getLayerCount();

    int getLevel();

    int getVariant();

    String getLabel();

    String getAnnotation();

}
