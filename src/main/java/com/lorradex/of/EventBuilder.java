package com.lorradex.of;

import android.util.SparseArray;

/**
 * Packs an event for the host into a SparseArray: the event id under -99999987, the class of the
 * result the sender expects under -99999985, and the event's own entries under their keys.
 */
public class EventBuilder {

    public static final int KEY_EVENT_ID = -99999987;
    public static final int KEY_RESULT_CLASS = -99999985;

    private final SparseArray<Object> values = new SparseArray<>();

    public static EventBuilder newBuilder() {
        return new EventBuilder();
    }

    public EventBuilder id(int eventId) {
        values.put(KEY_EVENT_ID, eventId);
        return this;
    }

    public EventBuilder withClass(Class<?> resultClass) {
        values.put(KEY_RESULT_CLASS, resultClass);
        return this;
    }

    public EventBuilder put(int key, Object value) {
        values.put(key, value);
        return this;
    }

    public SparseArray<Object> build() {
        return values;
    }
}
