package com.lorradex.event;

/**
 * One event of a ChannelSession21: the session's id (its channel), the event type and the data
 * of the message that caused it.
 */
public class ChannelEvent21 {
    public final String sessionId;
    public final String type;
    public final String data;

    public ChannelEvent21(String sessionId, String type, String data) {
        this.sessionId = sessionId;
        this.type = type;
        this.data = data;
    }

    public String getSessionId() {
        return sessionId;
    }
}
