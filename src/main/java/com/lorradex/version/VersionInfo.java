/*
 * Static helpers exposing the SDK version, which is read once at class load, plus a channel string
 * and device id taken from DeviceInfo, and a three-part prefix cut from the channel.
 */
package com.lorradex.version;

import android.text.TextUtils;

import com.lorradex.meta.ClassMeta;
import com.lorradex.build.BuildInfo;
import com.lorradex.device.DeviceInfo;

@ClassMeta(value={0,1,27,26})
public class VersionInfo {
    public static final String sdkVersion = BuildInfo.getSdkVersion();
    public static boolean enabled = true;

    public static String getChannel() {
        return DeviceInfo.getChannel();
    }

    // First three dot-separated parts, only when there are at least four.
    public static  String getVersionPrefix(){
        if(!TextUtils.isEmpty(getChannel())){
            String[] mv = getChannel().split("\\.");
            if(mv.length >= 4){
                return mv[0] + "." + mv[1] + "." + mv[2];
            }
        }

        return "";
    }

    public static String getDeviceId() {
        return DeviceInfo.getDeviceId();
    }

}
