package com.lorradex.config;

/**
 * The trigger of an aggregate: the event whose arrival feeds it.
 */
public class TriggerConfig {
    public String type;
    public String event;

    public void setType(String type) {
        this.type = type;
    }

    public String getEvent() {
        return event;
    }

    public void setEvent(String event) {
        this.event = event;
    }
}
