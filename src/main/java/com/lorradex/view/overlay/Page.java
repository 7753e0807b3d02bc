package com.lorradex.view.overlay;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lorradex.ad.AdInfo;
import com.lorradex.ad.SessionMeta;
import com.lorradex.core.SessionUtils;
import com.lorradex.helper.PageHelper;
import com.lorradex.listener.PageCallback;
import com.lorradex.options.DisplayOptions;
import com.lorradex.playback.PlaybackListener;
import com.lorradex.playback.PlayerRegistry;
import com.lorradex.provider.Provider;
import com.lorradex.render.RenderExtra;
import com.lorradex.slot.SlotExtra;
import com.lorradex.track.Tracker;

/**
 * A page an ad shows over the host's views. Its provider makes the content view, showContent
 * places it, and the host callback hears on the main thread, through the PageHandler tasks, that
 * the page was shown, is ready, progressed, was hidden or released. The playback listener turns
 * the player's events into those calls.
 */
public class Page {
    // The content view when no provider is given: the item's title, centred.
    private static final Provider TITLE_PROVIDER = new Provider() {
        @Override
        public View createView(Context context, SessionMeta item) {
            FrameLayout layout = new FrameLayout(context);
            TextView title = new TextView(context);
            title.setText(item != null ? item.getTitle() : "");
            layout.addView(title, new FrameLayout.LayoutParams(-2, -2, Gravity.CENTER));
            return layout;
        }
    };

    public final AdInfo adInfo;
    public SessionMeta session;
    public PageHelper helper;
    public PageCallback callback;
    public Context context;
    // Set on the content view, so that a loader can find a stale one and remove it.
    public String tag;
    public DisplayOptions options;
    public int delaySeconds;
    // Made when the page is placed in a FrameLayout; null before that or in any other group.
    public SlotExtra extra;
    public View contentView;
    public ViewGroup container;
    // 1 shown (and again when hidden), 2 ready, 3 released; 0 before any of them. The tasks set it.
    public volatile int state;
    public volatile boolean visible;
    public Runnable pendingShow;
    public final PageHandler handler = new PageHandler(this);

    public final PlaybackListener playbackListener = new PlaybackListener() {
        @Override public void onProgress(int percent) { handler.postProgress(percent, 100); }
        @Override public void onStart() { handler.postShow(); }
        @Override public void onPause() { handler.postHide(); }
        @Override public void onPositionChanged(int position, long duration) { handler.postProgress(position, duration); }
        @Override public void onResume() { handler.postShow(); }
        @Override public void onStop() { handler.postHide(); }
        @Override public void onComplete() { handler.postHide(); }
        @Override public void onLoaded(boolean success) {
            if (success) {
                handler.postReady();
            } else {
                onFailed(container);
            }
        }
        // A click changes nothing on the page.
        @Override public void onClick() {}
        @Override public void onClose() { detach(); }
        @Override public void onError() { onFailed(container); }
        @Override public void onTimeUpdate(long elapsed, long total) { handler.postProgress(elapsed, total); }
        @Override public void onMuteChanged(boolean muted) {
            SlotExtra slotExtra = extra;
            if (slotExtra != null) {
                slotExtra.setMuted(muted);
            }
        }
    };

    // The page shows the item the ad's task carries.
    public Page(AdInfo adInfo, PlayerRegistry trackInfo) {
        this(adInfo, trackInfo, SessionUtils.fromAd(adInfo));
    }

    public Page(AdInfo adInfo, PlayerRegistry trackInfo, SessionMeta session) {
        this.adInfo = adInfo;
        this.session = session;
    }

    public static void setState(Page page, int state) {
        page.state = state;
    }

    public static void setVisible(Page page, boolean visible) {
        page.visible = visible;
    }

    public static PageCallback getListener(Page page) {
        return page.callback;
    }

    public void setCallback(PageCallback callback) {
        this.callback = callback;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setSession(SessionMeta session) {
        this.session = session;
    }

    public SlotExtra getExtra() {
        return extra;
    }

    public PlaybackListener getListener() {
        return playbackListener;
    }

    public Provider getProvider() {
        return TITLE_PROVIDER;
    }

    // Takes effect at the next show: the layout of the content and the seconds the show waits.
    public void configure(DisplayOptions options, int delaySeconds) {
        this.options = options;
        this.delaySeconds = delaySeconds;
    }

    // The page goes into host when it is a group, else into parent.
    public void show(ViewGroup parent, View host) {
        display(host instanceof ViewGroup ? (ViewGroup) host : parent, parent);
    }

    public void showInGroup(ViewGroup root, View anchor) {
        display(root, anchor);
    }

    private void display(final ViewGroup group, final View anchor) {
        if (pendingShow != null) {
            handler.removeCallbacks(pendingShow);
            pendingShow = null;
        }
        if (delaySeconds <= 0) {
            attachTo(group, anchor);
            return;
        }
        pendingShow = new Runnable() {
            @Override
            public void run() {
                pendingShow = null;
                attachTo(group, anchor);
            }
        };
        handler.postDelayed(pendingShow, delaySeconds * 1000L);
    }

    // Makes the content view and has showContent place it. Once it is attached the host hears of
    // the show and the page runs its task.
    public void attachTo(ViewGroup group, View anchor) {
        container = group;
        if (group instanceof FrameLayout) {
            extra = new SlotExtra((FrameLayout) group);
        } else {
            extra = null;
        }
        Context ctx = context != null ? context : group != null ? group.getContext() : null;
        Provider provider = getProvider();
        View view = ctx != null && provider != null ? provider.createView(ctx, session) : null;
        if (view != null && tag != null) {
            view.setTag(tag);
        }
        showContent(group, anchor, view, null, extra);
        if (view != null && view.getParent() != null) {
            contentView = view;
            handler.postShow();
            runTask();
        }
    }

    public void showContent(ViewGroup container, View rootView, View contentView, float[] weights, RenderExtra extra) {
        if (container == null || contentView == null) {
            onFailed(container);
            return;
        }
        if (contentView.getParent() instanceof ViewGroup) {
            ((ViewGroup) contentView.getParent()).removeView(contentView);
        }
        DisplayOptions layout = options != null ? options : new DisplayOptions();
        container.addView(contentView, new FrameLayout.LayoutParams(layout.width, layout.height, layout.gravity));
        contentView.setVisibility(View.VISIBLE);
        Tracker.reportResult(adInfo, session, true, 0, null);
    }

    public void onFailed(ViewGroup container) {
        Tracker.reportResult(adInfo, session, false, 0, null);
    }

    // What the page does once it is shown; nothing here.
    public void runTask() {
    }

    public void detach() {
        if (pendingShow != null) {
            handler.removeCallbacks(pendingShow);
            pendingShow = null;
        }
        onDetach();
        setVisible(this, false);
        handler.postRelease();
    }

    public void onDetach() {
        View view = contentView;
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        contentView = null;
    }
}
