package com.lorradex.vgn;

/**
 * One of CompositeListener's parents; declares no callbacks of its own.
 */
public interface StatusListener {
}
