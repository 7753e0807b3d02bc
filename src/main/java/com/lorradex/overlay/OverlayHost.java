/*
 * Shows and removes one OverlayPage for the config's AdTask, and only while that task exists and
 * is enabled. Each show detaches the previous page before making a new one; the FrameLayout
 * overload uses setContainer and the ViewGroup overload uses attachHost. dismiss reports a page
 * click with the game score at most once over the object's lifetime.
 */
package com.lorradex.overlay;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.lorradex.ad.AdInfo;
import com.lorradex.ad.AdTask;
import com.lorradex.game.GameListenerHub;
import com.lorradex.game.PageClickReporter;
import com.lorradex.meta.ClassMeta;
import com.lorradex.view.overlay.OverlayPage;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Shows an overlay page on the host layout when the ad task enables it.
 */
@ClassMeta(value = {0, 1, 1052, 19})
public class OverlayHost {

    public final AdInfo config;
    public final AdTask settings;
    // Set by the first dismiss and never reset, so later show and dismiss pairs report no click.
    public final AtomicBoolean dismissed = new AtomicBoolean(false);

    public OverlayPage overlay;

    public OverlayHost(AdInfo config) {
        this.config = config;
        // A null config gives null settings, which makes isAvailable false and every show a no-op.
        this.settings = config != null ? config.getTask() : null;
    }

    public boolean isAvailable() {
        return settings != null && settings.isEnabled();
    }

    public void show(FrameLayout root, View anchorView) {
        if (!isAvailable() || root == null) return;
        // Only one overlay page is held; the old one is detached and dropped before the new one is
        // built.
        release();
        overlay = new OverlayPage(config, settings);
        overlay.setContainer(root);
        // Without an anchor view the root itself is the anchor.
        View anchor = anchorView != null ? anchorView : root;
        overlay.showInGroup(root, anchor);
    }

    public void show(ViewGroup hostLayout, View anchorView) {
        if (!isAvailable() || hostLayout == null) return;
        release();
        overlay = new OverlayPage(config, settings);
        overlay.attachHost(hostLayout);
        View anchor = anchorView != null ? anchorView : hostLayout;
        overlay.showInGroup(hostLayout, anchor);
    }

    private void release() {
        if (overlay != null) {
            overlay.detach();
            overlay = null;
        }
    }

    /**
     * Passes the mute state on to the current overlay page.
     */
    public void setMuted(boolean muted) {
        // Ignored when no page is shown or the page has no extra part.
        if (overlay != null && overlay.getExtra() != null) {
            overlay.getExtra().setMuted(muted);
        }
    }

    /** Idempotent. */
    public void dismiss() {
        // The flag is set before the checks below, so calling dismiss before show uses up the one
        // allowed report.
        if (!dismissed.compareAndSet(false, true)) return;
        if (!isAvailable() || overlay == null) return;
        // A null config passes null game data to getScore.
        PageClickReporter.reportPageClick(config, GameListenerHub.getScore(config != null ? config.getGameData() : null));
        overlay.detach();
    }
}
