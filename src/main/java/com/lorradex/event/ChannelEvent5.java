package com.lorradex.event;

/**
 * One event of a ChannelSession5: the session's id (its channel), the event type and the data
 * of the message that caused it.
 */
public class ChannelEvent5 {
    public final String sessionId;
    public final String type;
    public final String data;

    public ChannelEvent5(String sessionId, String type, String data) {
        this.sessionId = sessionId;
        this.type = type;
        this.data = data;
    }

    public String getSessionId() {
        return sessionId;
    }
}
