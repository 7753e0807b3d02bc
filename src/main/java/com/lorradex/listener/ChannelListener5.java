package com.lorradex.listener;

import com.lorradex.core.CallContext;
import com.lorradex.event.ChannelEvent5;

/**
 * Told of the events of a ChannelSession5, each with the context the message that caused it
 * was delivered with.
 */
public interface ChannelListener5 {
    void onOpen(ChannelEvent5 handle, CallContext context);

    void onReady(ChannelEvent5 handle, CallContext context);

    void onData(ChannelEvent5 handle, CallContext context);

    void onPause(ChannelEvent5 handle, CallContext context);

    void onResume(ChannelEvent5 handle, CallContext context);

    void onRetry(ChannelEvent5 handle, CallContext context);

    void onReconnect(ChannelEvent5 handle, CallContext context);

    void onTimeout(ChannelEvent5 handle, CallContext context);

    void onError(ChannelEvent5 handle, CallContext context);

    void onClose(ChannelEvent5 handle, CallContext context);
}
