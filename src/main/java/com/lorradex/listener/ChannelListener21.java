package com.lorradex.listener;

import com.lorradex.core.CallContext;
import com.lorradex.event.ChannelEvent21;

/**
 * Told of the events of a ChannelSession21, each with the context the message that caused it
 * was delivered with.
 */
public interface ChannelListener21 {
    void onOpen(ChannelEvent21 handle, CallContext context);

    void onReady(ChannelEvent21 handle, CallContext context);

    void onData(ChannelEvent21 handle, CallContext context);

    void onPause(ChannelEvent21 handle, CallContext context);

    void onResume(ChannelEvent21 handle, CallContext context);

    void onRetry(ChannelEvent21 handle, CallContext context);

    void onError(ChannelEvent21 handle, CallContext context);

    void onClose(ChannelEvent21 handle, CallContext context);
}
