/*
 * Runnable that sets its PageHandler's page state to 1 and then calls onHide on the page's
 * listener, if one is set.
 */
package com.lorradex.view.overlay;

import com.lorradex.meta.ClassMeta;

@ClassMeta(ids = {0, 1, 849, 1047})
public class HideTask implements Runnable {
    public final PageHandler outer;
    public HideTask(PageHandler $){
        this.outer = $;
    }

    @Override
    public void run() {
        Page.setState(outer.page, 1);
        if(Page.getListener(outer.page) != null){
            Page.getListener(outer.page).onHide();
        }
    }
}
