package com.lorradex.channel;

import com.lorradex.core.CallContext;
import com.lorradex.core.Session;
import com.lorradex.event.ChannelEvent19;
import com.lorradex.listener.ChannelListener19;
import com.lorradex.message.ChannelMessage19;

/**
 * A session on one channel; its id is the channel. Each delivered message becomes an event of
 * the message's type, told to every listener. After a close message the session takes no more
 * messages; messages of an unknown type are dropped.
 */
public class ChannelSession19 extends Session<ChannelListener19> {
    // The request the session was started with.
    public final String request;
    public volatile boolean closed;

    public ChannelSession19(String channel, String request) {
        super(channel);
        this.request = request;
    }

    public void handleMessage(ChannelMessage19 message, CallContext context) {
        if (message == null || message.type == null || closed) {
            return;
        }
        if ("close".equals(message.type)) {
            closed = true;
        }
        ChannelEvent19 event = new ChannelEvent19(id, message.type, message.data);
        for (ChannelListener19 listener : listeners) {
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
                case "pause":
                    listener.onPause(event, context);
                    break;
                case "resume":
                    listener.onResume(event, context);
                    break;
                case "retry":
                    listener.onRetry(event, context);
                    break;
                case "reconnect":
                    listener.onReconnect(event, context);
                    break;
                case "timeout":
                    listener.onTimeout(event, context);
                    break;
                case "error":
                    listener.onError(event, context);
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
