package com.lorradex.core;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A session known by its id, with the listeners attached to it. The listeners are kept in a
 * copy-on-write list, so one may detach itself while the session is telling them of an event.
 */
public class Session<L> {
    public final String id;
    public final List<L> listeners = new CopyOnWriteArrayList<>();

    public Session(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void addListener(L listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(L listener) {
        listeners.remove(listener);
    }
}
