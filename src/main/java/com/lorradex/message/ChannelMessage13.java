package com.lorradex.message;

/**
 * A message delivered to a ChannelSession13. Its type names the event it causes ("open", "ready", "data", "close");
 * the data is handed on with the event.
 */
public class ChannelMessage13 {
    public final String type;
    public final String data;

    public ChannelMessage13(String type, String data) {
        this.type = type;
        this.data = data;
    }
}
