/*
 * Helpers shared by schedulers. They read per-type intervals and the stop delay from the SDK cache
 * config, sort types into explicit (0, 1) and ambiguous (2, 3), and write an event type plus two
 * timestamps into the EventRecorder singleton. Subclasses compare elapsed time with getInterval
 * and report outcomes through recordEvent.
 */
package com.lorradex.scheduler;

import com.lorradex.callback2.SdkContext;
import com.lorradex.meta.ClassMeta;
import com.lorradex.record.EventRecorder;

import org.json.JSONObject;

/**
 * 调度器抽象基类，封装按间隔调度的公共逻辑。
 *
 * <pre>
 * 显式类型：0、1
 * 隐式类型：2、3
 * </pre>
 */
@ClassMeta(values = {0, 1, 527, 19})
public abstract class SchedulerBase {

    /** 最大间隔（24 小时） */
    private static final int MAX_INTERVAL = 86400 * 1000;

    /**
     * 获取该类型对应的间隔。
     *
     * @param type 类型
     * @return 间隔 ms，无配置或类型不符时为 -1
     */
    public int getInterval(int type) {
        // Stays -1 when the config is null or the type is outside 0–3. A missing key yields 0, so
        // any positive elapsed time exceeds it.
        int interval = -1;
        JSONObject config = SdkContext.getCache().getConfig();
        if (config != null) {
            if (isExplicit(type)) {
                interval = config.optInt("explicit_interval", 0);
            } else if (isAmbiguous(type)) {
                interval = config.optInt("ambiguous_interval", 0);
            }
        }
        // Caps the value at 86,400,000 ms. For example, 90,000,000 becomes 86,400,000. Values
        // below the cap, negative ones included, pass unchanged.
        if (interval > MAX_INTERVAL) {
            interval = MAX_INTERVAL;
        }
        return interval;
    }

    /**
     * 记录事件参数到 EventRecorder 单例。
     *
     * @param type            类型
     * @param explicitTime    显式时间戳
     * @param ambiguousTime   隐式时间戳
     */
    public void recordEvent(int type, long explicitTime, long ambiguousTime) {
        EventRecorder recorder = EventRecorder.getInstance();
        // The type is written first, then both timestamps in one call.
        recorder.setType(type);
        recorder.setTimes(explicitTime, ambiguousTime);
    }

    /**
     * 获取延迟时间。
     */
    public int getDelay(JSONObject config) {
        if (config != null) {
            // Falls back to 200 ms when the key is missing, and the branch below gives the same
            // 200 ms when the config is null.
            return config.optInt("delay", 200);
        }
        return 200;
    }

    /**
     * 判断给定类型是否属于显式模式。
     */
    public boolean isExplicit(int type) {
        return type == 0 || type == 1;
    }

    /**
     * 判断隐式模式。
     */
    public boolean isAmbiguous(int type) {
        return type == 2 || type == 3;
    }
}
