/*
 * Measures frame-time jank for ad sessions and in a periodic background cycle; both read one
 * shared FrameBuffer, which the FrameObserver callback fills only while listening is on. A session
 * runs through three calls. startSession records a PRE_SHOW baseline over the last window.
 * endSession schedules the SHOW_W1..n windows. scheduleEnd marks the session ended and, after a
 * delay, appends a DESTROY window and reports all events. startObserving runs a sampler that
 * reschedules itself, reports janky cycles and keeps refreshRate. All session-map changes run
 * inside runnables posted to TaskRunner, and the frame listener stops only when no session and no
 * sampler remain.
 */
package com.lorradex.uvh;

import android.text.TextUtils;

import com.lorradex.perf.PerfReporter;
import com.lorradex.meta.ClassMeta;
import com.lorradex.fho.SamplingUtils;
import com.lorradex.fho.TaskRunner;
import com.lorradex.ad.AdInfo;
import com.lorradex.sampling.JankTraceConfig;
import com.lorradex.sampling.MonitorRegistry;
import com.lorradex.hls.Logger;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 卡顿监控：按会话分窗口统计帧数据并上报，另可周期性采样。
 */
@ClassMeta(data = {0, 1, 576, 5})
public final class JankMonitor {
    private static final String TAG = "PerfMonitor_JankMonitor";

    private static final JankMonitor INSTANCE = new JankMonitor();

    // Insertion order lets evictOldest drop the earliest-inserted session first; keys come from
    // AdInfo.getKey().
    private final Map<String, Session> sessions = new LinkedHashMap<String, Session>();
    private final FrameBuffer frameBuffer = new FrameBuffer();
    // Frames reach the buffer only between frameListener.start and stop, which startListening and
    // stopListeningIfIdle control.
    private final FrameObserver frameListener =
            new FrameObserver(new FrameObserver.FrameCallback() {
                @Override
                public void onFrame(FrameSample frame) {
                    frameBuffer.add(frame);
                }
            });

    // The current periodic sampler. Each run compares itself with this field, so clearing or
    // replacing it retires a run that is already queued.
    private Runnable pendingSample;
    // Set by startObserving and cleared by stopObserving before their posted work runs, so a
    // sampler run checking it sees the change early.
    private volatile boolean observing = false;
    private volatile boolean listening = false;
    private long lastSampleTime = 0L;
    // Holds the jankPermille of the latest observed cycle that had jank, or -1 before any such
    // cycle or after a reset.
    private volatile int refreshRate = -1;

    private JankMonitor() {
    }

    public static JankMonitor getInstance() {
        return INSTANCE;
    }

    public int getRefreshRate() {
        JankTraceConfig config = MonitorRegistry.getInstance().getJankConfig();
        // Resetting while tracking is disabled means that after re-enabling, -1 is returned until
        // a new janky cycle is sampled.
        if (!isJankEnabled(config)) {
            resetRefreshRate();
            return -1;
        }
        int rate = refreshRate;
        if (rate < 0) {
            return -1;
        }
        return rate;
    }

    // Enablement and per-key sampling are checked before posting and again inside the posted task,
    // so a config change in between is honoured.
    public void startSession(final AdInfo adInfo) {
        if (adInfo == null) {
            return;
        }
        final String key = adInfo.getKey();
        if (TextUtils.isEmpty(key)) {
            return;
        }
        final JankTraceConfig jankTraceConfig = MonitorRegistry.getInstance().getJankConfig();
        if (!jankTraceConfig.isEnabled()
                || !SamplingUtils.isSampled(adInfo.getKey(), jankTraceConfig.getRate())) {
            return;
        }
        TaskRunner.post(new Runnable() {
            @Override
            public void run() {
                JankTraceConfig config = MonitorRegistry.getInstance().getJankConfig();
                if (!config.isEnabled() || !SamplingUtils.isSampled(adInfo.getKey(), config.getRate())) {
                    return;
                }
                // Expired sessions are flushed first so they do not count toward the
                // active-session cap applied in createSession.
                flushExpired(config);
                Session session = createSession(adInfo, config);
                startListening();

                long now = System.currentTimeMillis();
                // The baseline covers the windowIntervalMs before now; if listening only just
                // started, the buffer may hold few or no fresh frames for it.
                long startTime = now - config.getWindowIntervalMs();
                JankStats stats = computeStats(startTime, now, config, 0, false);
                session.hasJank = stats.getJankCount() > 0;
                // noJank marks a clean baseline; scheduleSampling replaces that baseline with the
                // stats of the first SHOW window that has jank.
                session.noJank = !session.hasJank;
                session.p95Ms = stats.getP95Ms();
                session.jankPermille = stats.getJankPermille();
                session.jankLevel = stats.getJankLevel();
                session.lastTime = now;

                JSONObject event = stats.toEvent("PRE_SHOW", session.hasJank);
                session.events.put(event);

                session.events.length();
            }
        });
    }

    // Starts SHOW window sampling for a session that startSession already created; a missing or
    // ended session is ignored.
    public void endSession(final String rawKey) {
        if (TextUtils.isEmpty(rawKey)) {
            return;
        }
        JankTraceConfig config = MonitorRegistry.getInstance().getJankConfig();
        if (!config.isEnabled()) {
            return;
        }
        TaskRunner.post(new Runnable() {
            @Override
            public void run() {
                JankTraceConfig cfg = MonitorRegistry.getInstance().getJankConfig();
                if (!cfg.isEnabled()) {
                    return;
                }
                Session session = sessions.get(rawKey);
                if (session == null) {
                    return;
                }
                if (session.ended) {
                    return;
                }
                startListening();
                // Sampling is scheduled only when no window task is pending and no window has run
                // yet, so repeated calls do not restart a sequence in progress.
                if (session.showTask == null && session.showCount == 0) {
                    scheduleSampling(session, cfg);
                }
            }
        });
    }

    // Ending has two steps: the session is marked ended and its window task is cancelled at once,
    // and the report is sent after a delay.
    public void scheduleEnd(final String rawKey) {
        if (TextUtils.isEmpty(rawKey)) {
            return;
        }
        TaskRunner.post(new Runnable() {
            @Override
            public void run() {
                JankTraceConfig config = MonitorRegistry.getInstance().getJankConfig();
                Session session = sessions.get(rawKey);
                if (session == null) {
                    return;
                }
                if (session.ended) {
                    return;
                }
                session.ended = true;
                cancelSampling(session);
                long now = System.currentTimeMillis();
                session.endTime = now;

                if (!config.isEnabled()) {
                    dropSession(rawKey, session);
                    return;
                }

                // Waiting at least windowIntervalMs lets the DESTROY window (endTime, endTime +
                // windowIntervalMs] fill with frames before writeSession reads it; with a destroy
                // delay of 500 and a window of 2000, the wait is 2000 ms.
                int waitTime = Math.max(config.getDestroyDelayMs(), config.getWindowIntervalMs());
                TaskRunner.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JankTraceConfig cfg = MonitorRegistry.getInstance().getJankConfig();
                            if (!cfg.isEnabled()) {
                                return;
                            }
                            // Empty events mean flushSession has already reported this session and
                            // reset its array, so it is not reported twice.
                            if (session.events.length() == 0) {
                                return;
                            }
                            writeSession(session, cfg, session.endTime);
                        } finally {
                            // Runs on every path, including the early returns and exceptions;
                            // dropSession leaves in place any newer session stored under the same
                            // key.
                            dropSession(rawKey, session);
                        }
                    }
                }, waitTime);
            }
        });
    }

    // The observing flag turns repeated calls into no-ops until stopObserving, or a failed
    // sampling check, clears it.
    public void startObserving() {
        JankTraceConfig config = MonitorRegistry.getInstance().getJankConfig();
        boolean hardwareEnabled = SamplingUtils.isFeatureSampled("jank_cycle_observe", config.getRate());
        boolean softwareEnabled = SamplingUtils.isFeatureSampled("jank_cycle_observe", config.getSecondaryRate());
        if (observing) {
            return;
        }
        if (!SamplingUtils.shouldObserve(config.shouldSample(), hardwareEnabled, softwareEnabled)) {
            return;
        }
        observing = true;
        TaskRunner.post(new Runnable() {
            @Override
            public void run() {
                JankTraceConfig cfg = MonitorRegistry.getInstance().getJankConfig();
                boolean hardwareEnabled = SamplingUtils.isFeatureSampled("jank_cycle_observe", cfg.getRate());
                boolean softwareEnabled = SamplingUtils.isFeatureSampled("jank_cycle_observe", cfg.getSecondaryRate());
                if (!SamplingUtils.shouldObserve(cfg.shouldSample(), hardwareEnabled, softwareEnabled)) {
                    observing = false;
                    return;
                }
                // A sampler already exists, so this start adds nothing.
                if (pendingSample != null) {
                    return;
                }
                startListening();
                // The first cycle starts now, so frames buffered earlier are never counted.
                lastSampleTime = System.currentTimeMillis();
                // 周期性统计上次采样以来的帧数据
                pendingSample = new Runnable() {
                    @Override
                    public void run() {
                        // This identity check lets stopObserving, or a newer sampler, retire an
                        // instance that is already queued.
                        if (pendingSample != this || !observing) {
                            return;
                        }
                        JankTraceConfig config = MonitorRegistry.getInstance().getJankConfig();
                        boolean currentHardwareEnabled = SamplingUtils.isFeatureSampled("jank_cycle_observe", config.getRate());
                        boolean currentSoftwareEnabled = SamplingUtils.isFeatureSampled("jank_cycle_observe", config.getSecondaryRate());
                        if (!SamplingUtils.shouldObserve(config.shouldSample(), currentHardwareEnabled, currentSoftwareEnabled)) {
                            pendingSample = null;
                            observing = false;
                            stopListeningIfIdle();
                            return;
                        }
                        try {
                            long now = System.currentTimeMillis();
                            // Cycles are (lastSampleTime, now] and follow on from each other
                            // without overlap, so no frame is counted in two cycles.
                            List<FrameSample> frames = frameBuffer.framesBetween(lastSampleTime, now);
                            lastSampleTime = now;
                            // Threshold jankIntervalMs with a zero baseline and useRatioDiff
                            // false, so every delta field comes out as 0.
                            JankStats stats = JankStatsCalculator.compute(
                                    frames,
                                    config.getJankIntervalMs(),
                                    0,
                                    false,
                                    now
                            );
                            updateRefreshRate(stats);
                            // Only sampling at the primary rate reports; sampling at the secondary
                            // rate alone still updates refreshRate but sends nothing.
                            if (currentHardwareEnabled && stats.getJankCount() > 0) {
                                PerfReporter.reportCycle(stats.toLogData());
                                frames.size();
                            } else {
                                frames.size();
                            }
                        } catch (Throwable e) {
                            // The error is logged and the code below still reschedules, so one
                            // failing cycle does not stop the loop.
                            Logger.error(TAG, "jank_cycle_observe err: " + e.getMessage());
                        }
                        if (pendingSample == this) {
                            TaskRunner.postDelayed(this, config.getIntervalMs());
                        }
                    }
                };
                TaskRunner.post(pendingSample);
            }
        });
    }

    public void stopObserving() {
        // Cleared before posting so a run already queued exits at its own check; the posted part
        // removes the task and stops the listener if nothing else needs it.
        observing = false;
        TaskRunner.post(new Runnable() {
            @Override
            public void run() {
                if (pendingSample != null) {
                    TaskRunner.remove(pendingSample);
                    pendingSample = null;
                }
                stopListeningIfIdle();
            }
        });
    }

    private void startListening() {
        // The flag prevents frameListener.start from being called a second time while it is
        // already running.
        if (listening) {
            return;
        }
        listening = true;
        frameListener.start();
    }

    // The listener stays on while a sampler or any session exists, because both read frames from
    // the shared buffer.
    private void stopListeningIfIdle() {
        if (!listening) {
            return;
        }
        if (pendingSample != null) {
            return;
        }
        if (!sessions.isEmpty()) {
            return;
        }
        listening = false;
        frameListener.stop();
    }

    private Session createSession(AdInfo adInfo, JankTraceConfig config) {
        // An earlier session with the same key is reported and removed first, so the map holds one
        // session per key and the new one goes to the end of the order.
        Session old = sessions.get(adInfo.getKey());
        if (old != null) {
            flushSession(old, config);
            sessions.remove(adInfo.getKey());
        }
        evictOldest(config);
        Session created = new Session(adInfo, config);
        sessions.put(adInfo.getKey(), created);
        return created;
    }

    // Age counts from createdTime, not from the last activity; sessions older than maxSessionTtlMs
    // are reported and then dropped.
    private void flushExpired(JankTraceConfig config) {
        if (sessions.isEmpty()) {
            return;
        }
        long now = System.currentTimeMillis();
        long ttl = config.getMaxSessionTtlMs();
        Iterator<Map.Entry<String, Session>> iterator = sessions.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, Session> entry = iterator.next();
            Session session = entry.getValue();
            if (now - session.createdTime <= ttl) {
                continue;
            }
            flushSession(session, config);
            iterator.remove();
            entry.getKey();
        }
        stopListeningIfIdle();
    }

    private void evictOldest(JankTraceConfig config) {
        int max = config.getMaxActiveSessions();
        // Removes from the front until size < max, leaving room for one insert. With max 3 and
        // three sessions, the oldest one goes. With max 0 or less, the map empties and the hasNext
        // check ends the loop.
        while (sessions.size() >= max) {
            Iterator<Map.Entry<String, Session>> iterator = sessions.entrySet().iterator();
            if (!iterator.hasNext()) {
                break;
            }
            Map.Entry<String, Session> entry = iterator.next();
            flushSession(entry.getValue(), config);
            iterator.remove();
            entry.getKey();
        }
        stopListeningIfIdle();
    }

    private void flushSession(Session session, JankTraceConfig config) {
        if (session == null) {
            return;
        }
        // Empty events mean the session was already reported, so it is skipped.
        if (session.events.length() == 0) {
            return;
        }
        try {
            cancelSampling(session);
            // The DESTROY window starts at lastTime, the end of the last measured window, because
            // the session has no endTime yet.
            long fallbackEndTime = session.lastTime;
            writeSession(session, config, fallbackEndTime);
        } catch (Throwable e) {
            Logger.error(TAG, "flushOldJankSession err: " + e.getMessage());
        } finally {
            // Clearing events in finally, even after a failed write, marks the session as reported
            // for the delayed check in scheduleEnd.
            session.events = new JSONArray();
        }
    }

    private void writeSession(Session session, JankTraceConfig config, long fallbackEndTime) {
        // The DESTROY window after fallbackEndTime is compared with the session baseline, then the
        // whole event array is sent together with the AdInfo.
        JankStats beforeDestroy = computeSessionStats(fallbackEndTime, fallbackEndTime + config.getWindowIntervalMs(), config, session, true);
        session.events.put(beforeDestroy.toEvent("DESTROY", session.hasJank));
        PerfReporter.reportSession(session.adInfo, session.events);
    }

    // 按固定间隔分窗口采样，达到窗口数后停止
    private void scheduleSampling(final Session session, final JankTraceConfig config) {
        final int count = config.getWindowCount();
        final int interval = config.getWindowIntervalMs();
        session.showCount = 0;
        session.startTime = System.currentTimeMillis();
        session.lastTime = session.startTime;
        session.showTask = new Runnable() {
            @Override
            public void run() {
                // Stops a run queued before cancelSampling cleared the task or another task
                // replaced it.
                if (session.showTask != this) {
                    return;
                }
                if (session.ended) {
                    return;
                }
                JankTraceConfig cfg = MonitorRegistry.getInstance().getJankConfig();
                if (!cfg.isEnabled()) {
                    cancelSampling(session);
                    return;
                }
                session.showCount++;
                int index = session.showCount;
                // Window ends are startTime + index * interval, not the time the run actually
                // happens, so late runs do not shift windows. With interval 1000 and count 3,
                // SHOW_W1 to W3 cover (start, start+1000], (start+1000, start+2000] and
                // (start+2000, start+3000].
                long endTime = session.startTime + (long) index * interval;
                // Deltas against the baseline are non-zero only if session.hasJank is already
                // true, because that value fills the calculator's includeJankDiffInRatio argument.
                JankStats stats = computeSessionStats(session.lastTime, endTime, cfg, session, true);
                session.lastTime = endTime;
                // The flag is hasJank as it was before this window. The first janky window after a
                // clean baseline becomes the new baseline and is flagged false, and later windows
                // are flagged true.
                boolean downgrade = session.hasJank;
                if (session.noJank && stats.getJankCount() > 0) {
                    session.p95Ms = stats.getP95Ms();
                    session.jankPermille = stats.getJankPermille();
                    session.jankLevel = stats.getJankLevel();
                    session.hasJank = true;
                    session.noJank = false;
                    downgrade = false;
                }
                JSONObject event = stats.toEvent("SHOW_W" + index, downgrade);
                session.events.put(event);
                if (index >= count) {
                    cancelSampling(session);
                    return;
                }
                if (session.showTask == this) {
                    TaskRunner.postDelayed(this, interval);
                }
            }
        };
        TaskRunner.postDelayed(session.showTask, interval);
    }

    private void cancelSampling(Session session) {
        if (session.showTask != null) {
            TaskRunner.remove(session.showTask);
            session.showTask = null;
        }
    }

    private void dropSession(String rawKey, Session session) {
        // Removes the entry only if the map still holds this exact session, so a newer session
        // that reuses the key survives.
        if (sessions.get(rawKey) != session) {
            return;
        }
        sessions.remove(rawKey);
        stopListeningIfIdle();
    }

    private void updateRefreshRate(JankStats stats) {
        if (stats == null) {
            return;
        }
        // Cycles without jank leave the last value in place, so refreshRate only ever takes the
        // jankPermille of a cycle that had jank.
        if (stats.getJankCount() <= 0) {
            return;
        }
        int sampledRefreshRate = stats.getJankPermille();
        refreshRate = sampledRefreshRate;
    }

    private void resetRefreshRate() {
        refreshRate = -1;
    }

    // threshold fills compute's performanceP95Ms and downgradeOnHit fills useRatioDiff.
    // startSession passes 0 and false, so no deltas.
    private JankStats computeStats(long startTime, long endTime, JankTraceConfig config, int threshold, boolean downgradeOnHit) {
        List<FrameSample> frames = frameBuffer.framesBetween(startTime, endTime);
        return JankStatsCalculator.compute(
                frames,
                config.getJankIntervalMs(),
                threshold,
                downgradeOnHit,
                endTime
        );
    }

    private JankStats computeSessionStats(
            long startTime,
            long endTime,
            JankTraceConfig config,
            Session session,
            boolean includeJankDiffInRatio
    ) {
        List<FrameSample> frames = frameBuffer.framesBetween(startTime, endTime);
        return JankStatsCalculator.compute(
                frames,
                config.getJankIntervalMs(),
                session.p95Ms,
                session.jankPermille,
                session.jankLevel,
                includeJankDiffInRatio,
                session.hasJank,
                endTime
        );
    }

    private static boolean isJankEnabled(JankTraceConfig config) {
        // Requires a non-null, enabled config that should sample, plus feature sampling that
        // passes at either the primary or the secondary rate.
        if (config == null || !config.isEnabled()) {
            return false;
        }
        if (!config.shouldSample()) {
            return false;
        }
        return SamplingUtils.isFeatureSampled(
                "jank_cycle_observe",
                config.getRate()
        ) || SamplingUtils.isFeatureSampled(
                "jank_cycle_observe",
                config.getSecondaryRate()
        );
    }

    // Baseline fields (p95Ms, jankPermille, jankLevel) are set from PRE_SHOW and changed only
    // by the first SHOW window with jank.
    @ClassMeta(data = {0, 1, 576, 138})
    private static final class Session {
        public final AdInfo adInfo;
        public JSONArray events;
        public int p95Ms;
        public int jankPermille;
        public int jankLevel;
        public boolean hasJank;
        public boolean noJank;
        // Number of SHOW windows computed so far; the next window's index is this value plus one.
        public int showCount;
        public long startTime;
        // End of the latest measured window; the next SHOW window and any flush DESTROY window
        // start here.
        public long lastTime;
        public long endTime;
        // The pending window task; it is null when none is scheduled and after cancelSampling.
        public Runnable showTask;
        // Set once by scheduleEnd; endSession and queued window runs ignore an ended session.
        public boolean ended;
        // Fixed at construction; flushExpired measures session age from this time.
        public final long createdTime;

        public Session(AdInfo adInfo, JankTraceConfig config) {
            this.adInfo = adInfo;
            this.events = new JSONArray();
            this.createdTime = System.currentTimeMillis();
        }
    }
}
