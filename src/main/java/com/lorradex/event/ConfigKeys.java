package com.lorradex.event;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The event names the ad_log treats apart.
 */
public final class ConfigKeys {
    // Never sampled away.
    public static final Set<String> EXEMPT_KEYS = Collections.unmodifiableSet(new HashSet<>(Arrays.asList(
            "show", "click", "ad_request_result")));
    // A batch holding one of these may be retried over the direct-connect hosts, and each of them
    // carries the failed attempt's host line in its ad_extra_data.
    public static final Set<String> MONITORED_EVENTS = Collections.unmodifiableSet(new HashSet<>(Arrays.asList(
            "show", "click")));
    // Listed, with their request ids, in the applog_failed report.
    public static final Set<String> TRACKED_EVENTS = Collections.unmodifiableSet(new HashSet<>(Arrays.asList(
            "show", "click", "ad_request_result")));

    private ConfigKeys() {
    }
}
