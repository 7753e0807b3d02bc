/*
 * Runnable that sets its PageHandler's page state to 3 and then calls onRelease on the page's
 * listener, if one is set.
 */
package com.lorradex.view.overlay;

import com.lorradex.meta.ClassMeta;

@ClassMeta(ids = {0, 1, 849, 1046})
public class ReleaseTask implements Runnable {
    public final PageHandler outer;
    public ReleaseTask(PageHandler $) {
        this.outer = $;
    }

    @Override
    public void run() {
        Page.setState(outer.page, 3);
        if(Page.getListener(outer.page) != null){
            Page.getListener(outer.page).onRelease();
        }
    }
}
