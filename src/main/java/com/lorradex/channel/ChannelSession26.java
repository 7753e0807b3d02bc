package com.lorradex.channel;

import com.lorradex.callback2.SdkContext;
import com.lorradex.core.CallContext;
import com.lorradex.core.Session;
import com.lorradex.event.ChannelEvent26;
import com.lorradex.listener.ChannelListener26;
import com.lorradex.message.ChannelMessage26;

/**
 * A session on one channel; its id is the channel. Each delivered message becomes an event of
 * the message's type, told to every listener. After a close message the session takes no more
 * messages; messages of an unknown type are dropped. It expires once it has had no
 * message for IDLE_TIMEOUT_MS.
 */
public class ChannelSession26 extends Session<ChannelListener26> {
    // The request the session was started with.
    public final String request;
    public volatile boolean closed;
    // A session that has had no message for this long has expired.
    public static final long IDLE_TIMEOUT_MS = 5 * 60 * 1000L;
    // SdkContext.getCurrentTime() when the session started or last had a message.
    public volatile long lastActiveTime;

    public ChannelSession26(String channel, String request) {
        super(channel);
        this.request = request;
        lastActiveTime = SdkContext.getCurrentTime();
    }

    public void handleMessage(ChannelMessage26 message, CallContext context) {
        if (message == null || message.type == null || closed) {
            return;
        }
        lastActiveTime = SdkContext.getCurrentTime();
        if ("close".equals(message.type)) {
            closed = true;
        }
        ChannelEvent26 event = new ChannelEvent26(id, message.type, message.data);
        for (ChannelListener26 listener : listeners) {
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

    public boolean isExpired(long now) {
        return now - lastActiveTime > IDLE_TIMEOUT_MS;
    }
}
