package com.lorradex.event;

/**
 * One event of a ChannelSession26: the session's id (its channel), the event type and the data
 * of the message that caused it.
 */
public class ChannelEvent26 {
    public final String sessionId;
    public final String type;
    public final String data;

    public ChannelEvent26(String sessionId, String type, String data) {
        this.sessionId = sessionId;
        this.type = type;
        this.data = data;
    }

    public String getSessionId() {
        return sessionId;
    }
}
