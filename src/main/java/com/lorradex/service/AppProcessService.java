package com.lorradex.service;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Process;
import android.text.TextUtils;

import com.lorradex.bridge4.AppContext;
import com.lorradex.bridge4.AppProcess;

import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * The "app_process" service: the name of the process the SDK runs in, and whether it is the app's
 * main process (the one named after the package).
 */
public class AppProcessService implements AppProcess {
    private volatile String processName;

    // True once the process name is known.
    @Override
    public boolean isReady() {
        return !TextUtils.isEmpty(getValue());
    }

    @Override
    public String getValue() {
        String name = processName;
        if (name == null) {
            name = readProcessName();
            processName = name;
        }
        return name;
    }

    // When the name cannot be read the process counts as the main one, the same fallback
    // EventDispatcher takes when this lookup fails.
    @Override
    public boolean isMainProcess() {
        Context context = ((AppContext) ServiceLocator.get("system_context")).getContext();
        String name = getValue();
        if (context == null || TextUtils.isEmpty(name)) {
            return true;
        }
        return name.equals(context.getPackageName());
    }

    private static String readProcessName() {
        if (Build.VERSION.SDK_INT >= 28) {
            String name = Application.getProcessName();
            if (!TextUtils.isEmpty(name)) {
                return name;
            }
        }
        Context context = ((AppContext) ServiceLocator.get("system_context")).getContext();
        if (context != null) {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
            if (processes != null) {
                int pid = Process.myPid();
                for (ActivityManager.RunningAppProcessInfo info : processes) {
                    if (info.pid == pid && !TextUtils.isEmpty(info.processName)) {
                        return info.processName;
                    }
                }
            }
        }
        try (FileInputStream in = new FileInputStream("/proc/self/cmdline")) {
            byte[] buf = new byte[256];
            int len = in.read(buf);
            int end = 0;
            while (end < len && buf[end] != 0) {
                end++;
            }
            return end > 0 ? new String(buf, 0, end, StandardCharsets.UTF_8).trim() : null;
        } catch (Exception e) {
            return null;
        }
    }
}
