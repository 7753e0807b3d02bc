package com.lorradex.listener;

import com.lorradex.core.CallContext;
import com.lorradex.event.ChannelEvent18;

/**
 * Told of the events of a ChannelSession18, each with the context the message that caused it
 * was delivered with.
 */
public interface ChannelListener18 {
    void onOpen(ChannelEvent18 handle, CallContext context);

    void onReady(ChannelEvent18 handle, CallContext context);

    void onData(ChannelEvent18 handle, CallContext context);

    void onPause(ChannelEvent18 handle, CallContext context);

    void onResume(ChannelEvent18 handle, CallContext context);

    void onError(ChannelEvent18 handle, CallContext context);

    void onClose(ChannelEvent18 handle, CallContext context);
}
