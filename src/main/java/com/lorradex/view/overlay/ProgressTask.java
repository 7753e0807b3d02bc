/*
 * Runnable that holds a current and total value and passes them to onProgress on the listener of
 * its PageHandler's page, if one is set.
 */
package com.lorradex.view.overlay;

import com.lorradex.meta.ClassMeta;

@ClassMeta(ids = {0, 1, 849, 1051})
public class ProgressTask implements Runnable {
    public final long current;
    public final long total;
    public final PageHandler outer;
    public ProgressTask(PageHandler $, long cur, long tota){
        this.outer = $;
        current = cur;
        total = tota;
    }

    @Override
    public void run() {
        if(Page.getListener(outer.page) != null){
            Page.getListener(outer.page).onProgress(current, total);
        }
    }
}
