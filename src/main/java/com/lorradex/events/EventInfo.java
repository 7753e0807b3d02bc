/*
 * Declares accessors for an event's title, level, body, URL, extras, category, size and source.
 */
package com.lorradex.events;

import java.util.List;

public interface EventInfo {
    String getTitle();

    int getLevel();

    String getBody();

    String getUrl();

    List<Object> getExtras();

    String getCategory();

    int getSize();

    String getSource();
}
