package com.lorradex.core;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The sessions of one kind of channel, by channel name. A channel session's id is its channel,
 * so a session can be found both by the channel it was started on and by the id its events
 * carry. The map is concurrent: a sweep may remove entries while it walks the keys, and events
 * may close sessions from other threads.
 */
public class SessionRegistry<M, E> {
    public final Map<String, Session> sessions = new ConcurrentHashMap<>();

    // A session started again on the same channel replaces the earlier one.
    public void putSession(String channel, Session session) {
        if (channel == null || session == null) {
            return;
        }
        sessions.put(channel, session);
    }

    public Session getSession(String channel) {
        return channel == null ? null : sessions.get(channel);
    }
}
