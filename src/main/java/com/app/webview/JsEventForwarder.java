/*
 * Implements EventDispatcher by passing each event type and its parameters straight to one
 * EventCallback held in a public field.
 */
package com.app.webview;

import com.app.bridge.EventDispatcher;
import com.app.event.EventCallback;
import com.lorradex.meta.ClassMeta;

import org.json.JSONObject;

/**
 * 事件转发器。
 * <p>
 * 将收到的事件原样转交给监听器；监听器为空时忽略。
 */
@ClassMeta(value = {0, 1, 868, 8})
public class JsEventForwarder implements EventDispatcher {

    /** 事件监听器。 */
    public EventCallback listener;

    public JsEventForwarder(EventCallback listener) {
        this.listener = listener;
    }

    /** {@inheritDoc} */
    @Override
    public void dispatchEvent(String eventType, JSONObject param) {
        if (listener != null) {
            listener.onEvent(eventType, param);
        }
    }
}
