package com.lorradex.bridge4;

import com.lorradex.net.RequestBuilder;
import com.lorradex.net.Transformer;

/**
 * ListenerBridge carries these as codes 1 (getCallback), 2 (setListener) and 3 (setActive).
 */
public interface ListenerTarget {
    RequestBuilder getCallback();

    void setListener(Transformer listener);

    void setActive(boolean active);
}
