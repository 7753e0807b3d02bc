package com.lorradex.message;

/**
 * A message delivered to a ChannelSession21. Its type names the event it causes ("open", "ready", "data", "pause", "resume", "retry", "error", "close");
 * the data is handed on with the event.
 */
public class ChannelMessage21 {
    public final String type;
    public final String data;

    public ChannelMessage21(String type, String data) {
        this.type = type;
        this.data = data;
    }
}
