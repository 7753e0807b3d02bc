package com.adsdk.strategy;

import com.lorradex.config.ConfigSource;

import java.util.List;

/**
 * Uploads batches of events for the ad_log sender: app-log events, live events, mediation
 * (app-log reporter) events, and app-log events split into batches sent over the direct-connect
 * hosts. A null result means nothing was sent.
 */
public interface UploadStrategy<T> {

    StrategyResult dispatchEvents(List<T> events, ConfigSource cdnConfig);

    StrategyResult dispatchLiveEvents(List<T> events, ConfigSource cdnConfig);

    StrategyResult dispatchAppLogEvents(List<T> events, ConfigSource cdnConfig);

    List<?> splitEventBatches(List<T> events, ConfigSource cdnConfig);
}
