/*
 * Runs ad show requests one at a time behind a show-threshold check. enqueue builds a ShowThrottle
 * on first use, and the throttle's first start fetches the threshold. With the threshold disabled,
 * the host's onShowDone runs at once; otherwise the request joins pendingQueue. tryShowNext moves
 * the head into currentPending, resets the throttle's gate flags and arms a single EmptyView
 * placed in the host container. The view's onFinished callback runs showPending, which hands the
 * request to the host and pulls the next one. refresh empties the queue and detaches the view but
 * keeps the throttle.
 */
package com.lorradex.adshow;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.lorradex.meta.ClassMeta;
import com.lorradex.ad.AdInfo;
import com.lorradex.mr.EmptyView;

import java.util.ArrayDeque;
import java.util.Map;
import java.util.Queue;

@ClassMeta({0, 1, 1070, 18})
public final class AdShowQueue {

    public final Host host;
    public final Queue<PendingShow> pendingQueue = new ArrayDeque<>();

    public ShowThrottle throttle;
    public EmptyView emptyView;
    // Request waiting for the EmptyView to finish; while it is non-null, tryShowNext starts
    // nothing else.
    public PendingShow currentPending;

    public AdShowQueue(Host host) {
        this.host = host;
    }

    public void enqueue(boolean skipThreshold, boolean force) {
        if (host == null) {
            return;
        }

        ShowThrottle currentThrottle = getThrottle();
        if (!currentThrottle.isEnabled()) {
            host.onShowDone(skipThreshold, force);
            return;
        }

        // Sets render flag 1 for this AdInfo before the request waits in the queue, either by
        // updating a cached ShowResult in place or by storing a new one.
        currentThrottle.updateResult(host.getAdInfo(), true);
        pendingQueue.offer(new PendingShow(skipThreshold, force));
        tryShowNext();
    }

    public void showNow(boolean skipThreshold, boolean force) {
        if (host == null) {
            return;
        }
        host.onShowDone(skipThreshold, force);
    }

    // After dropping queued and current requests, stores a fresh result with render flag 0 if a
    // throttle exists, replacing any cached result for this AdInfo.
    public void refresh() {
        clearState();
        if (host == null || throttle == null) {
            return;
        }
        reportResult(throttle.buildResult(false));
    }

    private void clearState() {
        pendingQueue.clear();
        currentPending = null;

        if (emptyView != null) {
            emptyView.setNeedCheckingShow(false);
            emptyView.setCallback(null);
            if (emptyView.getParent() instanceof ViewGroup) {
                ((ViewGroup) emptyView.getParent()).removeView(emptyView);
            }
            emptyView = null;
        }
    }

    // Callers check host for null first; only the first call builds the throttle, fetches its
    // threshold through start and stores the initial result.
    private ShowThrottle getThrottle() {
        if (throttle == null) {
            int timeout = getLoadTimeout();
            throttle = new ShowThrottle(timeout);
            AdInfo adInfo = host.getAdInfo();
            throttle.start(adInfo, getAdType());
            reportResult(throttle.buildResult(false));
        }
        return throttle;
    }

    private void tryShowNext() {
        if (currentPending != null || pendingQueue.isEmpty()) {
            return;
        }
        // With no live host or container the view cannot be shown, so every queued request is
        // dropped rather than left waiting.
        if (host.isDestroyed() || host.getContainer() == null) {
            clearState();
            return;
        }

        PendingShow next = pendingQueue.poll();
        currentPending = next;
        ShowThrottle currentThrottle = getThrottle();
        // Each request gets a fresh gate, so a double-check threshold defers it once again.
        currentThrottle.clearFlags();

        EmptyView view = getEmptyView();
        view.setNeedCheckingShow(true);
    }

    // Builds one EmptyView per queue and adds it to the container with checking off; only
    // onFinished routes back into the queue.
    private EmptyView getEmptyView() {
        if (emptyView == null) {
            emptyView = new EmptyView(host.getContext(), host.getContainer(), getLoadTimeout());
            emptyView.setOnlyShowThresholdCheck(true);
            emptyView.setup(host.getAdInfo(), host.getPlacement());
            emptyView.setAdType(getAdType());
            emptyView.setShowThresholdCheckController(getThrottle());
            emptyView.setCallback(new EmptyView.Callback() {
                @Override
                public void onCheck(boolean show) {

                }

                @Override
                public void onShow() {

                }

                @Override
                public void onDismiss() {

                }

                @Override
                public void onFinished(View view, Map<String, Object> info) {
                    showPending();
                }
            });
            emptyView.setNeedCheckingShow(false);
            emptyView.setSkipAttachShowCheck(true);
            host.getContainer().addView(emptyView);
        }
        return emptyView;
    }

    // Foreground hosts use 7 and others 8; the same value goes to ShowThrottle.start and
    // EmptyView.setAdType.
    private int getAdType() {
        if (host.isForeground()) return 7;
        else return 8;
    }

    // Falls back to 1000 without AdInfo; this value is both the throttle's base poll time and the
    // EmptyView timeout.
    private int getLoadTimeout() {
        AdInfo adInfo = host.getAdInfo();
        if (adInfo == null) {
            return 1000;
        }
        return adInfo.getLoadTimeout();
    }

    private void showPending() {
        if (currentPending == null) {
            return;
        }
        // currentPending stays set during onShowDone, so an enqueue made from that callback only
        // queues, and the tryShowNext call below then starts it.
        PendingShow pending = currentPending;
        host.onShowDone(pending.getSkipThreshold(), pending.isForce());
        currentPending = null;
        tryShowNext();
    }

    // storeResult skips ads without a key or not eligible for the strategy.
    private void reportResult(ShowResult result) {
        ShowThrottle.storeResult(host.getAdInfo(), result);
    }

    public interface Host {
        Context getContext();

        ViewGroup getContainer();

        AdInfo getAdInfo();

        String getPlacement();

        boolean isForeground();

        boolean isDestroyed();

        void onShowDone(boolean skipThreshold, boolean force);
    }
}
