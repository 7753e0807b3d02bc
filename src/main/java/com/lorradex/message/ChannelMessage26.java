package com.lorradex.message;

/**
 * A message delivered to a ChannelSession26. Its type names the event it causes ("open", "ready", "data", "close");
 * the data is handed on with the event.
 */
public class ChannelMessage26 {
    public final String type;
    public final String data;

    public ChannelMessage26(String type, String data) {
        this.type = type;
        this.data = data;
    }
}
