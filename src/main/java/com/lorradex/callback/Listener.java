package com.lorradex.callback;

/**
 * The settings handler a device profile takes (ExtendedProfile.setSettingsHandler and
 * attachSettingsHandler). Callers only pass it along; ListenerAdapter carries it across a Function.
 */
public interface Listener {
}
