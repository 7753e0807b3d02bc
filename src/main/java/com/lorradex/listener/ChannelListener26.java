package com.lorradex.listener;

import com.lorradex.core.CallContext;
import com.lorradex.event.ChannelEvent26;

/**
 * Told of the events of a ChannelSession26, each with the context the message that caused it
 * was delivered with.
 */
public interface ChannelListener26 {
    void onOpen(ChannelEvent26 handle, CallContext context);

    void onReady(ChannelEvent26 handle, CallContext context);

    void onData(ChannelEvent26 handle, CallContext context);

    void onClose(ChannelEvent26 handle, CallContext context);
}
