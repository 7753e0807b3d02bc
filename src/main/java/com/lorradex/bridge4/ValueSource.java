/*
 * Declares read-only accessors for a label, an active flag, a count and a timestamp.
 */
package com.lorradex.bridge4;

public interface ValueSource {
    String getLabel();

    boolean isActive();

    int getCount();

    long getTimestamp();
}
