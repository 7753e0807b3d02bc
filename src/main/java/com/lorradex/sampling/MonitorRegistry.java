package com.lorradex.sampling;

import org.json.JSONObject;

/**
 * 持有性能观测的各项配置：卡顿、CPU、内存的采样配置，以及广告会话的超时与数量上限。
 */
public final class MonitorRegistry {
    // 3 * 60 * 1000L = 180000 ms, the same TTL the trace configs fall back to.
    public static final long DEFAULT_SESSION_TIMEOUT_MS = 3 * 60 * 1000L;
    public static final int DEFAULT_MAX_ACTIVE_SESSIONS = 16;

    private static final MonitorRegistry INSTANCE = new MonitorRegistry();

    // Until settings arrive every monitor is off, as each DEFAULT config is.
    private volatile JankTraceConfig jankConfig = JankTraceConfig.DEFAULT;
    private volatile TraceConfig cpuConfig = TraceConfig.DEFAULT;
    private volatile LightTraceConfig memConfig = LightTraceConfig.DEFAULT;
    private volatile long sessionTimeout = DEFAULT_SESSION_TIMEOUT_MS;
    private volatile int maxActiveSessions = DEFAULT_MAX_ACTIVE_SESSIONS;

    private MonitorRegistry() {
    }

    public static MonitorRegistry getInstance() {
        return INSTANCE;
    }

    /**
     * 用下发的配置替换当前配置。某项为 null 时该项回到默认（关闭）。
     *
     * @param sessionTimeout    广告会话自最后刷新起的存活时长（毫秒），不大于 0 时取默认值
     * @param maxActiveSessions 会话数量上限，不大于 0 时取默认值；也作为各配置的默认上限
     */
    public void update(long sessionTimeout, int maxActiveSessions, JSONObject jank, JSONObject cpu, JSONObject mem) {
        long timeout = sessionTimeout > 0 ? sessionTimeout : DEFAULT_SESSION_TIMEOUT_MS;
        int max = maxActiveSessions > 0 ? maxActiveSessions : DEFAULT_MAX_ACTIVE_SESSIONS;
        this.jankConfig = JankTraceConfig.fromJson(jank, timeout, max);
        this.cpuConfig = TraceConfig.fromJson(cpu, timeout, max);
        this.memConfig = LightTraceConfig.fromJson(mem, timeout, max);
        this.sessionTimeout = timeout;
        this.maxActiveSessions = max;
    }

    public JankTraceConfig getJankConfig() {
        return jankConfig;
    }

    public TraceConfig getCpuConfig() {
        return cpuConfig;
    }

    public LightTraceConfig getMemConfig() {
        return memConfig;
    }

    public long getSessionTimeout() {
        return sessionTimeout;
    }

    public int getMaxActiveSessions() {
        return maxActiveSessions;
    }
}
