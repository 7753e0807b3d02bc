/*
 * Wraps a Callback so that none of its three events reaches the delegate directly: each call is
 * packaged as a Runnable and passed to TaskExecutor.execute, and that task later calls the
 * delegate with the same arguments. The parameters are declared final so the anonymous tasks can
 * capture them.
 */
package com.lorradex.cache2;

import com.lorradex.ad.AdInfo;
import com.lorradex.executor.TaskExecutor;
import com.lorradex.meta.ClassMeta;

/**
 * Callback 调度包装：每个回调都通过 TaskExecutor 转发给外部监听。
 */
@ClassMeta(value = {0, 1, 1081, 13})
public class CallbackDispatcher<T> implements Callback<T> {
    public final Callback<T> delegate;

    /**
     * 将回调转发到外部监听上。
     *
     * @param delegate 外部监听
     */
    public CallbackDispatcher(Callback<T> delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onSuccess(final T data, final boolean isCache, final AdInfo adInfo) {
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // The delegate is checked when the task runs, so constructing the dispatcher with
                // a null listener makes every event a no-op rather than a NullPointerException.
                if (delegate != null) {
                    delegate.onSuccess(data, isCache, adInfo);
                }
            }
        });
    }

    @Override
    public void onComplete(final T data) {
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (delegate != null) {
                    delegate.onComplete(data);
                }
            }
        });
    }

    @Override
    public void onError(final int errorCode, final String msg) {
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (delegate != null) {
                    delegate.onError(errorCode, msg);
                }
            }
        });
    }
}
