/*
 * Loads one ad slot through a HandleBridge presenter and reports the outcome to an
 * AdSink.CallbackSink. load arms a timeout on the shared scheduled executor and gives the
 * presenter a Player. The Player's render callbacks forward a vendor event, cancel the timer, and
 * then succeed, fall back or fail. The timeout task and fail share two guards: the callback's
 * handled flag and this fetcher's finished flag. Together they turn a late timeout after a
 * reported result into a no-op. The constructor dereferences presenter to wire in both listeners,
 * so presenter must not be null.
 */
package com.lorradex.adslot;

import android.content.Context;
import android.view.View;

import com.lorradex.meta.ClassMeta;
import com.lorradex.bridge4.ThreadDispatcher;
import com.lorradex.core.AdResult;
import com.lorradex.core.AdSink;
import com.lorradex.core.ListenerWrapper;
import com.lorradex.core.AdSlotRequest;
import com.lorradex.core.PlaybackCallback;
import com.lorradex.core.Player;
import com.lorradex.listener.ResultListener;
import com.lorradex.service.ServiceLocator;
import com.lorradex.vendor.AdEvent;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

@ClassMeta(id = {0, 1, 355, 21})
public class AdFetcher implements AdSink {

    public AdSlotRequest request;
    public HandleBridge presenter;
    // Set at the end of fail. Once it is true, any later fail call returns before touching the
    // vendor or the callback.
    public AtomicBoolean finished;
    // Pending timeout scheduled by load. cancelTimeout cancels it and resets it to null.
    public ScheduledFuture<?> timeoutFuture;
    public Context context;

    public AdFetcher(Context context, HandleBridge presenter, ListenerWrapper listenerWrapper,
                        AdSlotRequest request, ResultListener listener) {
        this.context = context;
        this.presenter = presenter;
        this.request = request;
        finished = new AtomicBoolean(false);
        this.presenter.setListenerWrapper(listenerWrapper);
        this.presenter.setResultListener(listener);
    }

    @ClassMeta(id = {0, 1, 355, 356})
    private class TimeoutTask implements Runnable {
        public int action;
        public AdSink.CallbackSink callback;

        public TimeoutTask(int action, AdSink.CallbackSink callback) {
            this.action = action;
            this.callback = callback;
        }

        @Override
        public void run() {
            if (action == 1) {
                presenter.setTimedOut(true);
                fail(callback, 137);
            }
        }
    }

    @Override
    public boolean load(AdSink.CallbackSink callback) {
        int timeout = request.getTimeout();
        if (timeout < 0) {
            fail(callback, 137);
        } else {
            ThreadDispatcher threadDispatcher = (ThreadDispatcher) ServiceLocator.get("thread_service");
            timeoutFuture = threadDispatcher.getScheduledExecutor().schedule(new TimeoutTask(1, callback),
                    timeout, TimeUnit.MILLISECONDS);
            Player player = new Player() {
                @Override
                public void onRenderSuccess(final View view, final AdResult result) {
                    // A result already reported, for instance by the timeout, turns a late render
                    // success into a no-op and leaves the timer alone.
                    if (callback.isHandled()) {
                        return;
                    }
                    cancelTimeout();
                    // 调用厂商事件
                    AdEvent event = new AdEvent();
                    // The cast below requires the request to be an AdSlotConfig, or it throws
                    // ClassCastException.
                    event.setCode(0);
                    ((AdSlotConfig) request).getProvider().onEvent(event);
                    request.getReporter().onLoaded();
                    PlaybackCallback complete = callback.getCallback();
                    // Without a PlaybackCallback, the vendor event and the loaded report still go
                    // out, but nothing is marked handled.
                    if (complete == null) {
                        return;
                    }
                    // Handled is set before onSuccess, and the timer is cancelled above. A
                    // later timeout sees handled and returns early in fail.
                    // 通知
                    callback.setHandled(true);
                    complete.onSuccess(presenter, result);
                }

                @Override
                public void onRenderFail(final int code, String message) {
                    AdEvent event = new AdEvent();
                    event.setCode(code);
                    event.setMessage(message);
                    ((AdSlotConfig) request).getProvider().onEvent(event);
                    // The render error is the load's one failure: no timeout follows it.
                    cancelTimeout();
                    // Fallback is tried first. When it applies, this fetcher reports nothing
                    // itself and leaves handled untouched.
                    if (callback.canFallback(AdFetcher.this)) {
                        callback.fallback(AdFetcher.this);
                    } else if (!callback.isHandled()) {
                        PlaybackCallback error = callback.getCallback();
                        if (error == null) {
                            return;
                        }
                        callback.setHandled(true);
                        error.onFailure(code);
                    }
                }
            };
            presenter.setPlayer(player);
        }
        return true;
    }

    @Override
    public void setActive(boolean source) {
        if (presenter == null) {
            return;
        }
        presenter.setActive(source);
    }


    /**
     * 取消计时器任务
     */
    private void cancelTimeout() {
        try {
            if (timeoutFuture != null && !timeoutFuture.isCancelled()) {
                // cancel(false) does not interrupt a timeout task that is already running. Any
                // exception is swallowed so that reporting continues.
                timeoutFuture.cancel(false);
                timeoutFuture = null;
            }
        } catch (Throwable t) {
        }
    }

    // Shared by the timeout task and the negative-timeout path. It sends code eid to the vendor,
    // then falls back or delivers onFailure. It returns early when the callback is already handled
    // or finished is set. With no PlaybackCallback it returns before setting finished.
    private void fail(AdSink.CallbackSink callback, int eid) {
        if (callback.isHandled()) {
            return;
        }
        if (finished.get()) {
            return;
        }
        cancelTimeout();
        // 调用厂商事件
        AdEvent event = new AdEvent();
        event.setCode(eid);
        ((AdSlotConfig) request).getProvider().onEvent(event);
        // 自定义当前是否需要继续展示其他的处理事件
        if (callback.canFallback(this)) {
            callback.fallback(this);
        } else if (!callback.isHandled()) {
            PlaybackCallback complete = callback.getCallback();
            if (complete == null) {
                return;
            }
            callback.setHandled(true);
            complete.onFailure(eid);
        }
        // Set only after the report, so the early check above stops any later call on this
        // fetcher.
        finished.getAndSet(true);
    }
}
