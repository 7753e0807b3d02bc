/*
 * Declares sending a keyed, optionally critical report of event and client information.
 */
package com.lorradex.events;

public interface Reporter {
    void send(String key, boolean critical, EventInfo eventInfo, ClientInfo clientInfo);
}
