package com.lorradex.message;

/**
 * A message delivered to a ChannelSession18. Its type names the event it causes ("open", "ready", "data", "pause", "resume", "error", "close");
 * the data is handed on with the event.
 */
public class ChannelMessage18 {
    public final String type;
    public final String data;

    public ChannelMessage18(String type, String data) {
        this.type = type;
        this.data = data;
    }
}
