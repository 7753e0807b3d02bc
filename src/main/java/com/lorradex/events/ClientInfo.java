/*
 * Declares read-only accessors for a client's tags, label, message, priority and code.
 */
package com.lorradex.events;

import java.util.List;

public interface ClientInfo {
    List<String> getTags();

    String getLabel();

    String getMessage();

    int getPriority();

    int getCode();
}
