package com.lorradex.sampling;

import org.json.JSONObject;

/**
 * Holds the trace configs that the monitors read: jank, memory and CPU, with the session timeout
 * and the limit on active sessions they share. Each stays at its DEFAULT until a settings document
 * carrying "monitor_config" is applied.
 */
public final class MonitorRegistry {
    public static final long DEFAULT_SESSION_TIMEOUT_MS = 3 * 60 * 1000L;
    public static final int DEFAULT_MAX_ACTIVE_SESSIONS = 16;

    private static final MonitorRegistry INSTANCE = new MonitorRegistry();

    public static MonitorRegistry getInstance() {
        return INSTANCE;
    }

    public volatile JankTraceConfig jankConfig = JankTraceConfig.DEFAULT;
    public volatile LightTraceConfig memConfig = LightTraceConfig.DEFAULT;
    public volatile TraceConfig cpuConfig = TraceConfig.DEFAULT;
    public volatile long sessionTimeout = DEFAULT_SESSION_TIMEOUT_MS;
    public volatile int maxActiveSessions = DEFAULT_MAX_ACTIVE_SESSIONS;

    private MonitorRegistry() {
    }

    // The shared timeout and session limit are read first, since they are the defaults each trace
    // config falls back to. A null object puts every config back to its DEFAULT.
    public void applyConfig(JSONObject monitor) {
        if (monitor == null) {
            sessionTimeout = DEFAULT_SESSION_TIMEOUT_MS;
            maxActiveSessions = DEFAULT_MAX_ACTIVE_SESSIONS;
            jankConfig = JankTraceConfig.DEFAULT;
            memConfig = LightTraceConfig.DEFAULT;
            cpuConfig = TraceConfig.DEFAULT;
            return;
        }
        long timeout = monitor.optLong("session_timeout", DEFAULT_SESSION_TIMEOUT_MS);
        int maxSessions = monitor.optInt("max_active_sessions", DEFAULT_MAX_ACTIVE_SESSIONS);
        sessionTimeout = timeout > 0 ? timeout : DEFAULT_SESSION_TIMEOUT_MS;
        maxActiveSessions = maxSessions > 0 ? maxSessions : DEFAULT_MAX_ACTIVE_SESSIONS;
        jankConfig = JankTraceConfig.fromJson(monitor.optJSONObject("jank"), sessionTimeout, maxActiveSessions);
        memConfig = LightTraceConfig.fromJson(monitor.optJSONObject("mem"), sessionTimeout, maxActiveSessions);
        cpuConfig = TraceConfig.fromJson(monitor.optJSONObject("cpu"), sessionTimeout, maxActiveSessions);
    }

    public JankTraceConfig getJankConfig() {
        return jankConfig;
    }

    public LightTraceConfig getMemConfig() {
        return memConfig;
    }

    public TraceConfig getCpuConfig() {
        return cpuConfig;
    }

    public long getSessionTimeout() {
        return sessionTimeout;
    }

    public int getMaxActiveSessions() {
        return maxActiveSessions;
    }
}
