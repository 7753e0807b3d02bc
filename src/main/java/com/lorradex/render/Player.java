package com.lorradex.render;

import com.lorradex.view.BaseView;

/**
 * Hears a component's view come up, change and finish binding.
 */
public interface Player {

    /** The component's view was attached. */
    void onReady();

    /** Something in source changed, such as its size. */
    void onChange(BaseView source, String value);

    /** source finished binding data. */
    void onComplete(BaseView source, String value);
}
