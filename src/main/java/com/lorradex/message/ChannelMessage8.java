package com.lorradex.message;

/**
 * A message delivered to a ChannelSession8. Its type names the event it causes ("open", "ready", "data", "pause", "resume", "error", "close");
 * the data is handed on with the event.
 */
public class ChannelMessage8 {
    public final String type;
    public final String data;

    public ChannelMessage8(String type, String data) {
        this.type = type;
        this.data = data;
    }
}
