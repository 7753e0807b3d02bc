package com.lorradex.render;

import com.lorradex.view.BaseView;

/**
 * Receives the events template components fire, such as a recycler's "loadMore".
 */
public interface HostCallback {

    void onEvent(BaseView source, String name, Object[] args);
}
