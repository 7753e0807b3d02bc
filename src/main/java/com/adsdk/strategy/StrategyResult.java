package com.adsdk.strategy;

/**
 * The outcome an upload strategy hands back for a batch of events.
 */
public interface StrategyResult {

    boolean isSuccess();
}
