package com.lorradex.listener;

import com.lorradex.core.CallContext;
import com.lorradex.event.ChannelEvent19;

/**
 * Told of the events of a ChannelSession19, each with the context the message that caused it
 * was delivered with.
 */
public interface ChannelListener19 {
    void onOpen(ChannelEvent19 handle, CallContext context);

    void onReady(ChannelEvent19 handle, CallContext context);

    void onData(ChannelEvent19 handle, CallContext context);

    void onPause(ChannelEvent19 handle, CallContext context);

    void onResume(ChannelEvent19 handle, CallContext context);

    void onRetry(ChannelEvent19 handle, CallContext context);

    void onReconnect(ChannelEvent19 handle, CallContext context);

    void onTimeout(ChannelEvent19 handle, CallContext context);

    void onError(ChannelEvent19 handle, CallContext context);

    void onClose(ChannelEvent19 handle, CallContext context);
}
