package com.lorradex.adshow;

import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;

import com.lorradex.analytics.ErrorReporter;
import com.lorradex.meta.ClassMeta;
import com.lorradex.ad.AdInfo;
import com.lorradex.ad.AdUtils;
import com.lorradex.thread.HandlerProvider;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Holds the show-threshold state of one ad show and decides, via
 * {@link #shouldShow}, whether the ad may be shown now.
 * <p>
 * Results are cached per {@link AdInfo} cache key and handed to
 * {@link ErrorReporter} by {@link #reportLoadTime}.
 */
@ClassMeta({0, 1, 1070, 19})
public final class ShowThrottle implements com.lorradex.mr.EmptyView.ShowThresholdCheckController {

    // Shared cache of results keyed by the AdInfo cache key.
    public static final Map<String, ShowResult> resultCache =
            new ConcurrentHashMap<>();

    // Retrieves and removes the cached result.
    private static ShowResult takeCachedResult(AdInfo adInfo) {
        // Removes the entry, so each cached result is reported at most once.
        String key = getKey(adInfo);
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        return resultCache.remove(key);
    }

    // Returns the cache key for an AdInfo.
    private static String getKey(AdInfo adInfo) {
        if (adInfo != null) {
            return adInfo.getKey();
        } else {
            return null;
        }
    }

    /**
     * Stores a result keyed by the AdInfo's cache key, only for eligible ads.
     */
    public static void storeResult(AdInfo adInfo, ShowResult result) {
        String key;
        // Results are cached only for eligible ads with a non-empty key; all others are dropped.
        if (TextUtils.isEmpty(key = getKey(adInfo)) || result == null) return;
        if (StrategyFetcher.isEligible(adInfo)) resultCache.put(key, result);
    }

    /**
     * Retrieves an existing result without consuming it, keyed by AdInfo identity.
     */
    public static ShowResult getCachedResult(AdInfo adInfo) {
        String key;
        // The lookup uses the cache key, so distinct AdInfo objects with the same key share one
        // entry.
        if (TextUtils.isEmpty(key = getKey(adInfo))) return null;
        return resultCache.get(key);
    }

    /**
     * Marks the cached result (or a new empty one) as closed and stores it.
     */
    public static void markFinished(AdInfo adInfo) {
        // The cached instance is changed in place; when there is none, a new empty result is
        // marked closed and stored.
        ShowResult result = getCachedResult(adInfo);
        if (result == null) {
            result = ShowResult.empty();
        }
        result.markClosed();
        storeResult(adInfo, result);
    }

    /**
     * Reports load time with any cached strategy result.
     * No-op if the AdInfo is not eligible for strategy tracking.
     */
    public static void reportLoadTime(final AdInfo adInfo, final int loadTime) {
        if (!StrategyFetcher.isEligible(adInfo)) return;
        // Without a handler nothing is reported and the cached result stays in the cache.
        final Handler h = HandlerProvider.getHandler();
        if (h == null) return;
        h.post(new Runnable() {
            @Override
            public void run() {
                // Any failure, including one in the reporter, is swallowed inside the posted task.
                try {
                    ShowResult cached =
                            takeCachedResult(adInfo);
                    if (cached == null) {
                        cached = ShowResult.empty();
                    }
                    ErrorReporter.getInstance().report(adInfo, loadTime, cached);

                } catch (Throwable ignored) {
                }
            }
        });
    }

    public final int basePollTime;
    public final StrategyFetcher strategyFetcher =
            new StrategyFetcher();

    public ShowThreshold threshold =
            ShowThreshold.none();
    public boolean started;
    public boolean deferred; // first pass of a double check seen
    public boolean checked; // check finished
    public int pollTime;

    // The load timeout is the base poll time; reset() and updatePollTime fall back to it.
    public ShowThrottle(int loadTimeout) {
        this.basePollTime = loadTimeout;
        this.pollTime = loadTimeout;
    }

    /**
     * Fetches the threshold once and updates the poll time.
     */
    public void start(AdInfo adInfo, int adType) {
        // The threshold is fetched only once; reset() must run before another start takes effect.
        if (started) {
            return;
        }
        started = true;

        ShowInfo showInfo = buildShowInfo(adInfo, adType);
        this.threshold = strategyFetcher.fetchThreshold(adInfo, showInfo);

        updatePollTime();
    }

    /**
     * Resets threshold, flags and poll time to the initial state.
     */
    public void reset() {
        started = false;

        this.threshold = ShowThreshold.none();
        clearFlags();

        this.pollTime = basePollTime;
    }

    /**
     * Resets per-call gate flags before each new show session.
     */
    public void clearFlags() {
        deferred = false;
        checked = false;
    }

    /**
     * Marks the check as finished; clears the deferred flag when it did not pass.
     *
     * @param passed whether the check passed.
     */
    public void markChecked(boolean passed) {
        if (checked) {
            return;
        }
        checked = true;
        // Once checked, later calls do nothing; a failed check also re-arms the first pass of a
        // double check.
        if (!passed) {
            deferred = false;
        }
    }

    /**
     * Single show/hold decision. Without an enabled threshold the given
     * state is returned as is; with a double check the first call only
     * marks the show as deferred.
     *
     * @return whether to show now
     */
    public boolean shouldShow(boolean activityState, boolean skipThreshold, boolean force) {
        // With no threshold, the caller's state decides alone and the force and skip flags are
        // ignored.
        if (!threshold.isEnabled()) return activityState;
        if (!activityState) return false;
        // Single check: force wins; otherwise showing waits for markChecked, and skipThreshold
        // always blocks it.
        if (threshold.getNeedDoubleCheck() == 0) {
            if (force) return true;
            return !skipThreshold && checked;
        }

        // Double check: the first call after clearFlags returns false; later calls need
        // markChecked and no skipThreshold, and force is not honored.
        if (!deferred) {
            deferred = true;
            return false;
        }
        return !skipThreshold && checked;
    }

    public boolean isEnabled() {
        return threshold.isEnabled();
    }

    public int getPollTime() {
        return pollTime;
    }

    public ShowResult buildResult(boolean check) {
        if (!threshold.isEnabled()) {
            return ShowResult.empty();
        }
        return new ShowResult(
                threshold.getPollTime(),
                threshold.getNeedDoubleCheck(),
                check ? 1 : 0
        );
    }

    public void updateResult(AdInfo adInfo, boolean render) {
        ShowResult result = getCachedResult(adInfo);
        // An existing entry is updated in place and keeps its closed flag; otherwise a new result
        // is stored if the ad is eligible.
        if (result != null) {
            result.update(
                    threshold.getPollTime(),
                    threshold.getNeedDoubleCheck(),
                    render ? 1 : 0);
            return;
        }
        storeResult(adInfo, buildResult(render));
    }

    private ShowInfo buildShowInfo(AdInfo adInfo, int adType) {
        long loadStartTime = adInfo != null ? adInfo.getLoadStartTime() : -1L;
        long duration = -1L;
        // -1 means no known start; the subtraction assumes the start uses the elapsedRealtime
        // clock, e.g. a start of 10000 at 12500 gives 2500 ms.
        if (loadStartTime > -1L) {
            duration = SystemClock.elapsedRealtime() - loadStartTime;
        }
        int isCache = adInfo != null && adInfo.isCached() ? 1 : 0;
        int renderSeq = adInfo != null ? AdUtils.getRenderSequence(adInfo) : 0;
        int renderCtrl = adInfo != null ? AdUtils.getRenderControl(adInfo) : 0;
        return new ShowInfo(adType, renderSeq, renderCtrl, isCache, duration);
    }

    private void updatePollTime() {
        pollTime = basePollTime;
        if (threshold.isEnabled()) {
            int poll = threshold.getPollTime();
            // The strategy poll time is used only within 1..2999 ms, e.g. 500 replaces the base,
            // while 0 or 5000 keeps the load timeout.
            if (poll > 0 && poll < 3000) {
                pollTime = poll;
            }
        }
    }
}
