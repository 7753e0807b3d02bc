/*
 * Declares getters for the cache, downloader, decoder, info, executor, scheduler, stats tracker,
 * network and policy parts.
 */
package com.lorradex.bridge2;

import java.util.concurrent.ExecutorService;

/**
 * 组件提供者接口，集中提供各功能组件实例。
 */
public interface ComponentProvider {

    Cache getCache();

    Downloader getDownloader();

    Handle getDecoder();

    CacheInfo getInfo();

    ExecutorService getExecutor();

    ImageCache getScheduler();

    ByteCache getStatsTracker();

    Network getNetwork();

    Policy getPolicy();


}
