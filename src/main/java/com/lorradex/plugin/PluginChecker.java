package com.lorradex.plugin;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Process;

import com.lorradex.callback2.SdkContext;

import java.util.Arrays;
import java.util.List;

/**
 * The state of a plug-in package on the device, from the package manager and the running
 * processes: present (the package manager knows it, also when it was uninstalled with its data
 * kept), installed, running in some process, loaded into this one. Each answer is false before
 * SdkContext.init or for a null name.
 */
public final class PluginChecker {

    private PluginChecker() {
    }

    public static boolean hasPlugin(String packageName) {
        return getInfo(packageName) != null;
    }

    public static boolean isInstalled(String packageName) {
        PackageInfo info = getInfo(packageName);
        return info != null && info.applicationInfo != null
                && (info.applicationInfo.flags & ApplicationInfo.FLAG_INSTALLED) != 0;
    }

    // In any running process, this one included.
    public static boolean isRunning(String packageName) {
        return findProcess(packageName, false);
    }

    // In this process.
    public static boolean isLoaded(String packageName) {
        return findProcess(packageName, true);
    }

    private static PackageInfo getInfo(String packageName) {
        Context context = SdkContext.getContext();
        if (context == null || packageName == null) {
            return null;
        }
        try {
            return context.getPackageManager().getPackageInfo(packageName, PackageManager.MATCH_UNINSTALLED_PACKAGES);
        } catch (Exception e) {
            return null;
        }
    }

    private static boolean findProcess(String packageName, boolean ownOnly) {
        Context context = SdkContext.getContext();
        if (context == null || packageName == null) {
            return false;
        }
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager != null ? manager.getRunningAppProcesses() : null;
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (ownOnly && process.pid != Process.myPid()) {
                continue;
            }
            if (packageName.equals(process.processName)
                    || (process.pkgList != null && Arrays.asList(process.pkgList).contains(packageName))) {
                return true;
            }
        }
        return false;
    }
}
