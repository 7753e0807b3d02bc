/*
 * Turns a list of frame samples into one JankStats. It counts frames whose duration reaches
 * thresholdMs, sums their jank levels, and takes the max, the truncated average, p50 and p95 from
 * sorted durations. Differences from a baseline are filled in only when useRatioDiff and
 * includeJankDiffInRatio are both true. The short overload passes zero baselines with
 * includeJankDiffInRatio true, so there useRatioDiff alone decides.
 */
package com.lorradex.uvh;

import com.lorradex.meta.ClassMeta;
import com.lorradex.yq.DeviceState;
import com.lorradex.yq.DeviceStateProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Jank 指标计算器
 * <p>
 * 接收一组 FrameSample 和指标快照，返回 JankStats。
 */
@ClassMeta(data = {0, 1, 576, 19})
public final class JankStatsCalculator {

    public static JankStats compute(
            List<FrameSample> frames,
            int thresholdMs,
            int performanceP95Ms,
            boolean useRatioDiff,
            long sampleTime
    ) {
        return compute(
                frames,
                thresholdMs,
                performanceP95Ms,
                0,
                0,
                useRatioDiff,
                true,
                sampleTime
        );
    }

    public static JankStats compute(
            List<FrameSample> frames,
            int thresholdMs,
            int performanceP95Ms,
            int performanceJankPermille,
            int performanceJankLevel,
            boolean useRatioDiff,
            boolean includeJankDiffInRatio,
            long sampleTime
    ) {
        // A null list counts as empty: counts, average and percentiles then come out as 0.
        List<FrameSample> array = frames != null ? frames : new ArrayList<FrameSample>();
        int sampleCount = array.size();
        int jankCount = 0;
        int jankLevel = 0;
        long totalMs = 0;
        int maxMs = 0;

        List<Integer> durations = new ArrayList<Integer>();
        for (int i = 0; i < array.size(); i++) {
            FrameSample s = array.get(i);
            int d = s.getDurationMs();
            durations.add(d);
            totalMs += d;
            if (d > maxMs) {
                maxMs = d;
            }
            jankLevel += s.getJankLevel();
            // The threshold is inclusive: with thresholdMs 16, a 16 ms frame counts as jank.
            if (d >= thresholdMs) {
                jankCount++;
            }
        }

        // Percentiles index into this sorted list, so sorting must happen before they are read.
        Collections.sort(durations);

        int avgMs = sampleCount == 0 ? 0 : (int) (totalMs / sampleCount);
        int p50Ms = percentile(durations, 50);
        int p95Ms = percentile(durations, 95);
        // Integer permille rounded down: 3 janky frames out of 7 give 3000 / 7 = 428.
        int jankPermille = sampleCount == 0 ? 0 : (jankCount * 1000 / sampleCount);
        boolean hasPerformanceBaseline = useRatioDiff && includeJankDiffInRatio;
        int p95DeltaMs = hasPerformanceBaseline ? (p95Ms - performanceP95Ms) : 0;
        int jankDiffPermille = hasPerformanceBaseline ? (jankPermille - performanceJankPermille) : 0;
        int jankLevelDiff = hasPerformanceBaseline ? (jankLevel - performanceJankLevel) : 0;

        DeviceState refreshRate = DeviceStateProvider.getInstance().getState();
        return new JankStats(
                sampleCount,
                jankCount,
                jankPermille,
                jankLevel,
                maxMs,
                avgMs,
                p50Ms,
                p95Ms,
                thresholdMs,
                p95DeltaMs,
                jankDiffPermille,
                jankLevelDiff,
                sampleTime,
                refreshRate
        );
    }

    private static int percentile(List<Integer> values, int percent) {
        if (values == null || values.isEmpty()) {
            return 0;
        }
        // Nearest-rank index ceil(n * percent / 100) - 1: 20 values at 95 give (1900 + 99) / 100 -
        // 1 = 18, the 19th smallest, and a single value gives index 0.
        int topArea = (values.size() * percent + 100 - 1) / 100 - 1;
        if (topArea < 0) {
            topArea = 0;
        }
        // Clamps the index into range for percents above 100; percents at or below 0 are caught by
        // the check above.
        if (topArea >= values.size()) {
            topArea = values.size() - 1;
        }
        return values.get(topArea);
    }
}
