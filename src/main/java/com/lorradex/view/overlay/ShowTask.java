/*
 * Runnable that marks its PageHandler's page visible, sets the page state to 1, and then calls
 * onShow on the page's listener, if one is set.
 */
package com.lorradex.view.overlay;

import com.lorradex.meta.ClassMeta;

@ClassMeta(ids = {0, 1, 849, 85})
public class ShowTask implements Runnable {
    public final PageHandler outer;
    public ShowTask(PageHandler $){
        this.outer = $;
    }

    @Override
    public void run() {
        Page.setVisible(outer.page, true);
        Page.setState(outer.page, 1);
        if(Page.getListener(outer.page) != null){
            Page.getListener(outer.page).onShow();
        }
    }
}
