package com.lorradex.bridge2;

/**
 * A component that ComponentProvider hands out.
 */
public interface Policy {
}
