package com.lorradex.core;

/**
 * What a caller hands along with a message it delivers to a channel session; the session passes
 * it unchanged to the listeners of the events the message causes. Null when the caller has none.
 */
public class CallContext {
}
