/*
 * Decides whether a video progress event fires. The thresholds come from the event data's
 * "interval", "seconds" or "percent", while the current position and duration come from the
 * condition map. An interval compares the position against interval × 1000, and a percent compares
 * the position/duration fraction against the percent value. A null event fails, and null or empty
 * data, or data with neither threshold, matches.
 */
package com.lorradex.trigger;

import com.lorradex.meta.ClassMeta;
import com.lorradex.rule.Triggers.TriggerEvent;
import com.lorradex.util.IntParser;

import java.util.Collections;
import java.util.Map;

/**
 * 视频进度匹配器，名称 {@code videoProgress}。
 *
 * <p>支持三种触发模式：
 * <ul>
 *   <li>按间隔（seconds/interval）检测当前位置是否已达到指定秒数</li>
 *   <li>按百分比（percent）检测播放进度比例</li>
 *   <li>两者都不指定时，只要回调即触发</li>
 * </ul>
 */
@ClassMeta(values = {0, 1, 298, 110})
public class VideoProgressMatcher implements TriggerCondition {

    @Override
    public String getName() {
        return "videoProgress";
    }

    @Override
    public boolean matches(TriggerEvent event, Map<String, Object> condition) {
        if (event == null) {
            return false;
        }
        // Despite its name, this map holds the condition, and progress values are read from it.
        Map<String, Object> eventMap = condition != null ? condition : Collections.<String, Object>emptyMap();
        // A missing or unparseable value becomes 0, so an absent "current" matches only an
        // interval of 0.
        long current = toLong(eventMap.get("current"), 0);
        long duration = toLong(eventMap.get("duration"), 0);

        Map<String, Object> data = event.getData();

        if (data == null || data.isEmpty()) {
            // 无过滤条件，只要回调即触发
            return true;
        }

        // ---- 按间隔检测：当前位置已达到间隔秒数 ----
        int interval = -1;
        // "interval" wins over "seconds" when both are present. An unparseable value gives -1 and
        // falls through to the percent check.
        if (data.containsKey("interval")) {
            interval = IntParser.parseInt(String.valueOf(data.get("interval")), -1);
        } else if (data.containsKey("seconds")) {
            interval = IntParser.parseInt(String.valueOf(data.get("seconds")), -1);
        }
        if (interval >= 0) {
            // Example: interval 5 gives 5000. A current of 4999 returns false and 5000 returns
            // true. The result returns here, so any "percent" is ignored.
            long intervalMs = interval * 1000L;
            return current >= intervalMs;
        }

        // ---- 按百分比检测 ----
        if (data.containsKey("percent")) {
            float percent = IntParser.parseFloat(String.valueOf(data.get("percent")), -1f);
            // A negative or unparseable percent, or a duration of 0 or less, fails. This also
            // prevents division by zero.
            if (percent < 0 || duration <= 0) {
                return false;
            }
            // The ratio is a fraction. With current 3000 and duration 10000 it is 0.3, so a
            // percent of 0.25 passes, while a percent of 30 would fail.
            float ratio = (float) current / duration;
            if (ratio < percent) {
                return false;
            }
        }

        // 既没有间隔也没有百分比，只要有进度回调就触发
        return true;
    }

    // Converts Numbers with longValue, which truncates, so 1.9 becomes 1. Null, or a string that
    // Long.parseLong rejects, such as "1.5", yields the default.
    private static long toLong(Object value, long defaultValue) {
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value == null) {
            return defaultValue;
        }
        try {
            return Long.parseLong(String.valueOf(value));
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
