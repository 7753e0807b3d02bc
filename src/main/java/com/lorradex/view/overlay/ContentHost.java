/*
 * Page that adds a content view to a container so that it fills the container, reports success or
 * a failure code to StatRecorder and Tracker, and notifies a Listener. setCallback also installs
 * the callback as the listener. showContent remembers the view it added, so a later call with a
 * different view first detaches the old one, and release removes it. On failure the listener's
 * onDone is posted through TaskRunner.
 */
package com.lorradex.view.overlay;

import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.lorradex.ad.AdInfo;
import com.lorradex.ad.SessionMeta;
import com.lorradex.dispatch.TaskRunner;
import com.lorradex.listener.PageCallback;
import com.lorradex.meta.ClassMeta;
import com.lorradex.render.RenderExtra;
import com.lorradex.slot.SlotExtra;
import com.lorradex.stats.StatKeys;
import com.lorradex.stats.StatRecorder;
import com.lorradex.playback.PlayerRegistry;
import com.lorradex.track.Tracker;

/**
 * <p>
 * Content host page
 *
 */
@ClassMeta(ids = {0, 1, 849, 101})
public class ContentHost extends Page {
    // Set by setListener or setCallback, and read by showContent and onFailed.
    @Nullable
    public Listener listener;
    // The view last added by showContent, cleared by detachView.
    @Nullable
    public View attachedView;

    public ContentHost(AdInfo adInfo, PlayerRegistry trackInfo, SessionMeta session) {
        super(adInfo, trackInfo, session);
    }

    public interface Listener {
        void onAttached(@Nullable ViewGroup container);
        void onDone();
    }

    public void setListener(@Nullable Listener listener) {
        this.listener = listener;
    }

    // The page callback is also the listener of the content.
    @Override
    public void setCallback(PageCallback callback) {
        super.setCallback(callback);
        setListener(callback);
    }

    @Override
    public void showContent(ViewGroup container, View rootView, View contentView, float[] weights, RenderExtra extra) {
        // When both are null, 101 is reported.
        if (container == null || contentView == null) {
            // 101: no container, 102: no content view
            reportState(false, container == null ? 101 : 102);
            onFailed(container);
            return;
        }
        // Reusing the same view skips this and relies on the parent removal below.
        if(attachedView != null && attachedView != contentView){
            detachView();
        }
        // A view can have only one parent, and addView throws IllegalStateException if it still
        // has one.
        if (contentView.getParent() instanceof ViewGroup) {
            ((ViewGroup) contentView.getParent()).removeView(contentView);
        }
        // The content fills the container.
        container.addView(contentView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        attachedView = contentView;
        contentView.setVisibility(View.VISIBLE);
        reportState(true, 0);
        FrameLayout host = null;
        // The listener gets a host layout only from a SlotExtra; with any other extra it gets
        // null.
        if (extra instanceof SlotExtra) {
            host = ((SlotExtra) extra).getHostLayout();
        }
        if(listener != null){
            listener.onAttached(host);
        }
    }

    // The stat value is 1 on success and 2 on failure, and the custom code goes to the tracker.
    private void reportState(boolean isSucc, int custom) {
        StatRecorder.record(StatKeys.forAd(adInfo), isSucc ? 1 : 2);
        Tracker.reportResult(adInfo, session, isSucc, custom, null);
    }

    public void release() {
        detachView();
    }

    private void detachView() {
        if (attachedView == null) {
            return;
        }
        ViewParent parent = attachedView.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(attachedView);
        }
        attachedView = null;
    }

    @Override
    public void onFailed(ViewGroup container) {
       Listener listener = this.listener;
        if(listener == null){
            return;
        }
        TaskRunner.post(new Runnable() {
            @Override
            public void run() {
                listener.onDone();
            }
        });
    }
}
