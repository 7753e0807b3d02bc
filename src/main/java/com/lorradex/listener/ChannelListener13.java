package com.lorradex.listener;

import com.lorradex.core.CallContext;
import com.lorradex.event.ChannelEvent13;

/**
 * Told of the events of a ChannelSession13, each with the context the message that caused it
 * was delivered with.
 */
public interface ChannelListener13 {
    void onOpen(ChannelEvent13 handle, CallContext context);

    void onReady(ChannelEvent13 handle, CallContext context);

    void onData(ChannelEvent13 handle, CallContext context);

    void onClose(ChannelEvent13 handle, CallContext context);
}
