package com.lorradex.channel;

import com.lorradex.core.CallContext;
import com.lorradex.core.Session;
import com.lorradex.event.ChannelEvent13;
import com.lorradex.listener.ChannelListener13;
import com.lorradex.message.ChannelMessage13;

/**
 * A session on one channel; its id is the channel. Each delivered message becomes an event of
 * the message's type, told to every listener. After a close message the session takes no more
 * messages; messages of an unknown type are dropped.
 */
public class ChannelSession13 extends Session<ChannelListener13> {
    // The request the session was started with.
    public final String request;
    public volatile boolean closed;

    public ChannelSession13(String channel, String request) {
        super(channel);
        this.request = request;
    }

    public void handleMessage(ChannelMessage13 message, CallContext context) {
        if (message == null || message.type == null || closed) {
            return;
        }
        if ("close".equals(message.type)) {
            closed = true;
        }
        ChannelEvent13 event = new ChannelEvent13(id, message.type, message.data);
        for (ChannelListener13 listener : listeners) {
            switch (message.type) {
                case "open":
                    listener.onOpen(event, context);
                    break;
                case "ready":
                    listener.onReady(event, context);
                    break;
                case "data":
                    listener.onData(event, context);
                    break;
                case "close":
                    listener.onClose(event, context);
                    break;
                default:
                    return;
            }
        }
    }
}
