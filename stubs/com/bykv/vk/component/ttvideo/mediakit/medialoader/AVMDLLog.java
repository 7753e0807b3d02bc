// Stand-in for the outside media data loader's log switch (ttvideo component): a per-type on/off
// flag that the engine stand-in's data loader reads before it writes to android.util.Log.
package com.bykv.vk.component.ttvideo.mediakit.medialoader;

import android.util.Log;

import java.util.concurrent.ConcurrentHashMap;

public class AVMDLLog {
    private static final ConcurrentHashMap<Integer, Integer> sSwitches = new ConcurrentHashMap<>();

    // on is 1 to log and 0 to stay silent.
    public static void turnOn(int type, int on) {
        sSwitches.put(type, on);
    }

    public static boolean isOn(int type) {
        Integer on = sSwitches.get(type);
        return on != null && on != 0;
    }

    public static void d(String tag, String msg) {
        if (isOn(1)) {
            Log.d(tag, msg);
        }
    }
}
