package com.lorradex.slot;

/**
 * The slot object the host hands in with a plug-in session (SessionInfo.getHandler); the SDK
 * passes it on without calling it.
 */
public interface PluginSlot {
}
