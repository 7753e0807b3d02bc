/*
 * Read-only contract for a source that exposes an id, a name, typed data, string parameters and a
 * listener slot.
 */
package com.lorradex.bridge2;

import com.lorradex.bridge4.ListenerWrapper;

import java.util.Map;

public interface DataSource<T> {
    int getId();

    String getName();

    T getData();

    Map<String, String> getParams();

    ListenerWrapper getSlot();


}
