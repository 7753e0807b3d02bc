package com.lorradex.record;

import org.json.JSONObject;

/**
 * One stay on an activity: its name, when it began (or, in a finished copy, when it ended), how
 * long it lasted (-1 while open), the activity before it, and whether it was resumed again
 * (isNew 1) rather than for the first time after creation (0).
 */
public class ActivityRecord {
    public String name;
    public long timestamp;
    public long duration;
    public String previousName;
    public int isNew;

    public ActivityRecord copy() {
        ActivityRecord r = new ActivityRecord();
        r.name = name;
        r.timestamp = timestamp;
        r.duration = duration;
        r.previousName = previousName;
        r.isNew = isNew;
        return r;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("name", name);
            json.put("timestamp", timestamp);
            json.put("duration", duration);
            json.put("previous_name", previousName);
            json.put("is_new", isNew);
        } catch (Exception ignored) {
        }
        return json;
    }
}
