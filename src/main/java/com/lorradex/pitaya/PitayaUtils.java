/*
 * Drives a one-at-a-time, retrying initialization of the analytics service and exposes the outcome
 * through shared static state. initPitaya checks several gates and claims the initializing flag.
 * It then passes an AppLogAdapter subclass whose dispatchWithExtras is the result callback. That
 * callback records initialized, releases the flag and reports timings. It then either schedules a
 * retry, or cancels any pending retry and updates the business SDKs. Failures before the callback
 * go through handleInitFailure, which also retries. Retries reuse one Runnable on the shared
 * handler with a growing delay. The JSON helpers convert error and event info into report objects.
 */
package com.lorradex.pitaya;

import com.lorradex.analytics.ErrorReporter;
import com.lorradex.business.BaseBusiness;
import com.lorradex.datacenter.DataTypeResolver;
import com.lorradex.events.ClientInfo;
import com.lorradex.events.EventInfo;
import com.lorradex.events.JsonHandler;
import com.lorradex.executor.TaskExecutor;
import com.lorradex.extension.ExtensionBusiness;
import com.lorradex.interact.AdUserInteractBusiness;
import com.lorradex.logging.Analytics;
import com.lorradex.meta.ClassMeta;
import com.lorradex.plugin.PluginChecker;
import com.lorradex.callback2.SdkContext;
import com.lorradex.service.ServiceLocator;
import com.lorradex.switches.SwitchConfig;
import com.lorradex.task.PrioritizedTask;
import com.lorradex.thread.HandlerProvider;
import com.lorradex.hls.Logger;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

@ClassMeta(value={0,1,758,5})
public class PitayaUtils {

    // initialized is written only through setInitialized from the callback, so it reflects the
    // latest reported outcome.
    public static volatile boolean initialized = false;
    public static final AtomicBoolean initializing = new AtomicBoolean(false);
    public static volatile Runnable retryTask = null;
    public static volatile int retryCount = 0;

    // Returns null for null input; a put that throws leaves a partly filled object instead of
    // failing.
    public static JSONObject toErrorJson(ClientInfo errorInfo) {
        if (errorInfo == null) {
            return null;
        }

        JSONObject error = new JSONObject();
        try {
            error.put("code", errorInfo.getPriority());
            error.put("subCode", errorInfo.getCode());
            error.put("domain", errorInfo.getLabel());
            error.put("summary", errorInfo.getMessage());
            error.put("stacks", errorInfo.getTags());
        } catch (Exception ignored) {
        }
        return error;
    }

    public static JSONObject toInfoJson(EventInfo infoEntity) {
        if (infoEntity == null) {
            return null;
        }

        JSONObject info = new JSONObject();
        try {
            info.put("name", infoEntity.getTitle());
            info.put("version", infoEntity.getBody());
            info.put("buildTime", infoEntity.getSource());
            info.put("taskType", infoEntity.getLevel());
            info.put("from", infoEntity.getSize());
            info.put("deployment", infoEntity.getUrl());
        } catch (Exception ignored) {
        }

        return info;
    }

    public static void initPitaya() {
        if (!SdkContext.getCache().isPitayaEnabled()) {
            return;
        }

        if (!PluginChecker.hasPlugin("com.byted.csj.ext")) {
            return;
        }

        // The plugin is declared but neither loaded nor installed, so interaction is marked
        // finished and no retry is scheduled.
        if (!PluginChecker.isLoaded("com.byted.csj.ext")
                && !PluginChecker.isInstalled("com.byted.csj.ext")) {
            AdUserInteractBusiness.getInstance().markFinished();
            return;
        }

        if (initialized) {
            return;
        }

        // Only the caller that flips false to true continues; concurrent callers and retries
        // arriving mid-initialization return at once.
        if (!initializing.compareAndSet(false, true)) {
            return;
        }

        try {
            AdUserInteractBusiness.getInstance().markShown();

            final Analytics service =
                    (Analytics) ServiceLocator.get("pitaya_new");
            if (service == null) {
                handleInitFailure();
                return;
            }

            // Both elapsed times in the callback are measured from here. duration is fixed when
            // flush runs and stays 0 if flush never does.
            final long startTime = System.currentTimeMillis();
            service.initialize(SdkContext.getContext(), new AppLogAdapter() {

                public long duration = 0L;

                @Override
                public void flush() {
                    super.flush();
                    duration = System.currentTimeMillis() - startTime;
                }

                @Override
                public void dispatchWithExtras(boolean success, ClientInfo errorInfo, JSONObject metricsJson) {
                    super.dispatchWithExtras(success, errorInfo, metricsJson);

                    // A late callback after an earlier success is ignored, so state and reports
                    // are not overwritten.
                    if (PitayaUtils.isReady()) {
                        return;
                    }

                    PitayaUtils.setInitialized(success);
                    // Clearing initializing before any retry lets the scheduled initPitaya pass
                    // the compareAndSet gate.
                    PitayaUtils.getInitializing().set(false);

                    ErrorReporter.getInstance().reportInitResult(
                            duration,
                            System.currentTimeMillis() - startTime,
                            success,
                            errorInfo,
                            metricsJson,
                            PitayaUtils.getRetryCount()
                    );

                    AdUserInteractBusiness.getInstance().setForeground(success);

                    if (!success) {
                        PitayaUtils.retryInit();
                        return;
                    }

                    // Success cancels a retry that may still be queued and drops the shared
                    // Runnable, so the next failure builds a new one.
                    Runnable rt = PitayaUtils.getRetryTask();
                    if (rt != null) {
                        HandlerProvider.getHandler().removeCallbacks(rt);
                    }
                    PitayaUtils.setRetryTask(null);

                    try {
                        PitayaUtils.updateSdks();
                    } catch (Exception ignored) {
                    }

                    service.setCallback("data_center", new JsonHandler() {
                        @Override
                        public JSONObject process(JSONObject data) {
                            if (data == null) {
                                return null;
                            }
                            // Requests without a data_type, or with -1, return null instead of
                            // being resolved.
                            int dataType = data.optInt("data_type", -1);
                            if (dataType == -1) {
                                return null;
                            }
                            return DataTypeResolver.resolve(dataType);
                        }
                    });
                }
            });

        } catch (Exception e) {
            // Any exception from the lookup or from initialize releases the flag and schedules a
            // retry, just as a missing service does.
            Logger.error("PitayaUtils", "doPitayaInitTask error:" + e.getMessage());
            ErrorReporter.getInstance().reportException("pitaya_init", null, e);
            handleInitFailure();
        }
    }

    private static void handleInitFailure() {
        initializing.set(false);
        AdUserInteractBusiness.getInstance().setForeground(false);
        scheduleRetry();
    }

    private static void scheduleRetry() {
        // Caps retries at five; once the cap is reached, the task reference is dropped and no
        // further attempt is posted.
        if (retryCount >= 5) {
            retryTask = null;
            return;
        }

        Runnable task = retryTask;
        if (task == null) {
            retryTask = task = new Runnable() {
                @Override
                public void run() {
                    initPitaya();
                }
            };
        } else {
            // Removing the pending post before re-posting keeps at most one queued retry for the
            // shared Runnable.
            HandlerProvider.getHandler().removeCallbacks(task);
        }

        retryCount++;
        // The delay grows linearly with the post-increment count: 1000 ms for the first retry,
        // 2000 ms for the second, up to 5000 ms for the fifth.
        HandlerProvider.getHandler().postDelayed(task, 1000L * retryCount);
    }

    public static boolean isInitialized() {
        return initialized;
    }

    // 获取SDK列表
    public static List<? extends BaseBusiness> getSdkList() {
        // Fixed two-element list; runSdkUpdates calls update on each element in this order.
        return Arrays.asList(new BaseBusiness[]{AdUserInteractBusiness.getInstance(), ExtensionBusiness.getInstance()});
    }

    // 更新所有SDK
    private static void runSdkUpdates() {
        List<? extends BaseBusiness> sdks = getSdkList();
        for (BaseBusiness sdk : sdks) {
            sdk.update();
        }
    }

    // 记录应用日志事件
    public static void logAppEvent(final String eventName, final JSONObject eventData) {
        // Skips when the app-log switch is off or the service is absent. Otherwise tracking runs
        // on the task executor, passing the data serialized to a string, or null.
        if (!SwitchConfig.isAppLogEnabled()) {
            return;
        }

        final Analytics service =
                (Analytics) ServiceLocator.get("pitaya_new");

        if (service == null) {
            return;
        }

        TaskExecutor.execute(new PrioritizedTask("csj-pitaya-applog") {
            @Override
            public void run() {
                try {
                    service.track(eventName,
                            eventData != null ? eventData.toString() : null);
                } catch (Throwable e) {
                    Logger.error("AdLogSwitchUtils",
                            "pitaya onAppLogEvent error:" + e.getMessage());
                }
            }
        });
    }

    // Reads the same flag as isInitialized; the callback uses it to detect an earlier success.
    public static boolean isReady() {
        return initialized;
    }

    public static boolean setInitialized(final boolean b) {
        return initialized = b;
    }

    public static AtomicBoolean getInitializing() {
        return initializing;
    }

    public static int getRetryCount() {
        return retryCount;
    }

    public static void retryInit() {
        scheduleRetry();
    }

    public static Runnable getRetryTask() {
        return retryTask;
    }

    public static Runnable setRetryTask(Runnable retryTask) {
        return PitayaUtils.retryTask = retryTask;
    }

    public static void updateSdks() {
        runSdkUpdates();
    }
}
