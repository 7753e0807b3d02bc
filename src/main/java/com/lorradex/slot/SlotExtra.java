package com.lorradex.slot;

import android.widget.FrameLayout;

import com.lorradex.render.RenderExtra;

/**
 * The render options of a page placed in a slot: the layout that hosts it and whether its sound
 * is muted.
 */
public class SlotExtra extends RenderExtra {
    public final FrameLayout hostLayout;
    public volatile boolean muted;

    public SlotExtra(FrameLayout hostLayout) {
        this.hostLayout = hostLayout;
    }

    public FrameLayout getHostLayout() {
        return hostLayout;
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }
}
