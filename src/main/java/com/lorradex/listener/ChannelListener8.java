package com.lorradex.listener;

import com.lorradex.core.CallContext;
import com.lorradex.event.ChannelEvent8;

/**
 * Told of the events of a ChannelSession8, each with the context the message that caused it
 * was delivered with.
 */
public interface ChannelListener8 {
    void onOpen(ChannelEvent8 handle, CallContext context);

    void onReady(ChannelEvent8 handle, CallContext context);

    void onData(ChannelEvent8 handle, CallContext context);

    void onPause(ChannelEvent8 handle, CallContext context);

    void onResume(ChannelEvent8 handle, CallContext context);

    void onError(ChannelEvent8 handle, CallContext context);

    void onClose(ChannelEvent8 handle, CallContext context);
}
