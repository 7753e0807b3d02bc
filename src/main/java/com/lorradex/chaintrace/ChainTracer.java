package com.lorradex.chaintrace;

import com.lorradex.bridge4.CsjSettings;
import com.lorradex.service.ServiceLocator;
import com.lorradex.sym.AcquireEvent;
import com.lorradex.sym.BridgeEvent;
import com.lorradex.thread.HandlerProvider;

import java.util.Random;

/**
 * The SDK's chain trace: events are sampled and admitted into the TraceCache, an entry whose
 * health falls below the threshold is reported at once (at most maxSnapshotPerSession times per
 * process), and the FlushScheduler sends snapshots on its timer. The ats_chain_metrics settings
 * are read again whenever the settings document changes and reach both the cache and the
 * scheduler, which runs on the shared handler thread.
 */
public class ChainTracer {
    private static volatile ChainTracer instance;

    public final TraceCache cache = new TraceCache();
    public final HealthScorer scorer = new HealthScorer();
    public final TraceEventBuilder builder = new TraceEventBuilder();
    public final ChainReportListener reporter;
    public final FlushScheduler scheduler;
    public final Random random = new Random();
    public volatile AtsChainConfig config = AtsChainConfig.defaultConfig();
    // The settings update last read; -1 before the first read.
    public long settingsUpdate = -1;
    public int entryReports;

    public ChainTracer(ChainReportListener reporter) {
        this.reporter = reporter;
        this.scheduler = new FlushScheduler(cache, scorer, reporter);
    }

    public static ChainTracer getInstance() {
        if (instance == null) {
            synchronized (ChainTracer.class) {
                if (instance == null) {
                    instance = new ChainTracer(new ChainReportListener());
                }
            }
        }
        return instance;
    }

    public void onAcquire(AcquireEvent event) {
        record(event == null ? null : ChainEvent.fromAcquire(event));
    }

    public void onBridge(BridgeEvent event) {
        record(event == null ? null : ChainEvent.fromBridge(event));
    }

    public void record(ChainEvent event) {
        refreshConfig();
        AtsChainConfig current = config;
        if (event == null || !current.enabled) {
            return;
        }
        // A rate of 0.25 keeps about one event in four.
        if (current.sampleRate < 1.0f && random.nextFloat() >= current.sampleRate) {
            return;
        }
        TraceCache.Admission admission = cache.admit(event);
        if (admission.entry == null) {
            return;
        }
        if (scorer.score(admission.entry) < current.healthThreshold) {
            reportEntry(event.scene, admission.entry, current);
        }
        HandlerProvider.getHandler().post(new Runnable() {
            @Override
            public void run() {
                scheduler.startIfNeeded();
            }
        });
    }

    // Reads ats_chain_metrics from the "csj_settings" document when it changed since the last
    // read. The scheduler flushes what it holds under the old config before it takes the new one.
    public void refreshConfig() {
        CsjSettings settings = ServiceLocator.get("csj_settings");
        if (settings == null) {
            return;
        }
        long update = settings.getLastUpdate();
        synchronized (this) {
            if (update == settingsUpdate) {
                return;
            }
            settingsUpdate = update;
        }
        final AtsChainConfig next = AtsChainConfig.fromJson(settings.getSettings());
        config = next;
        cache.setConfig(next);
        HandlerProvider.getHandler().post(new Runnable() {
            @Override
            public void run() {
                scheduler.updateConfig(next);
            }
        });
    }

    private void reportEntry(String scene, TraceCache.CacheEntry entry, AtsChainConfig current) {
        synchronized (this) {
            if (entryReports >= current.maxSnapshotPerSession) {
                return;
            }
            entryReports++;
        }
        ReportPayload payload = builder.buildEvent(scene, "health_below_threshold", entry);
        reporter.send(ChainReportListener.EVENT_ENTRY, builder.trimPayload(payload.getPayload(), current.maxPayloadKb));
    }
}
