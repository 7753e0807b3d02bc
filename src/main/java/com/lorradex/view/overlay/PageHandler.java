package com.lorradex.view.overlay;

import android.os.Handler;
import android.os.Looper;

/**
 * Posts a page's callback tasks to the main thread, in the order they are posted.
 */
public class PageHandler extends Handler {
    public final Page page;

    public PageHandler(Page page) {
        super(Looper.getMainLooper());
        this.page = page;
    }

    public void postShow() {
        post(new ShowTask(this));
    }

    public void postReady() {
        post(new ReadyTask(this));
    }

    public void postProgress(long current, long total) {
        post(new ProgressTask(this, current, total));
    }

    public void postHide() {
        post(new HideTask(this));
    }

    public void postRelease() {
        post(new ReleaseTask(this));
    }
}
