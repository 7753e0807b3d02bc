/*
 * Runnable that sets its PageHandler's page state to 2 and then calls onReady on the page's
 * listener, if one is set.
 */
package com.lorradex.view.overlay;

import com.lorradex.meta.ClassMeta;

@ClassMeta(ids = {0, 1, 849, 1043})
public class ReadyTask implements Runnable {
    public final PageHandler outer;
    public ReadyTask(PageHandler $){
        this.outer = $;
    }

    @Override
    public void run() {
        Page.setState(outer.page, 2);
        if(Page.getListener(outer.page) != null){
            Page.getListener(outer.page).onReady();
        }
    }
}
