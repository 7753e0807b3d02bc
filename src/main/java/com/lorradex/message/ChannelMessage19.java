package com.lorradex.message;

/**
 * A message delivered to a ChannelSession19. Its type names the event it causes ("open", "ready", "data", "pause", "resume", "retry", "reconnect", "timeout", "error", "close");
 * the data is handed on with the event.
 */
public class ChannelMessage19 {
    public final String type;
    public final String data;

    public ChannelMessage19(String type, String data) {
        this.type = type;
        this.data = data;
    }
}
