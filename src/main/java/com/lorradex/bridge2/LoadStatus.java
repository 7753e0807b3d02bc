/*
 * Query side of a load: done and cancelled flags, a key and a Listener.
 */
package com.lorradex.bridge2;

/**
 * 加载状态接口，用于查询任务执行状态。
 */
public interface LoadStatus {
    boolean isDone();

    boolean isCancelled();

    String getKey();

    Listener getFuture();
}
