/*
 * Sends events that recognisers such as the timer produce back to the page that started them. A
 * page registers its trigger receiver under a target string, and send looks up that receiver and
 * fires a named event on it. If no receiver is registered, or the page has been collected, the
 * event is dropped.
 */
package com.lorradex.action;

import android.text.TextUtils;

import com.lorradex.render.ParamsEnricher;
import com.lorradex.trigger2.TriggerListener;
import com.lorradex.view.BaseView;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * 把识别方（如定时器）产生的事件送回页面：按 target 找到页面的触发器接收方，作为具名事件派发。
 */
public class EventBridge {

    public static final EventBridge instance = new EventBridge();

    // Receivers are held weakly, so a page that is gone drops its events.
    public final Map<String, WeakReference<TriggerListener>> receivers = new HashMap<>();

    /**
     * 页面的 target：有 pageId 时用 pageId（脚本引擎以它定位页面），否则按实例区分。
     */
    public static String targetOf(BaseView page) {
        if (page == null) return null;
        ParamsEnricher enricher = page.getEnricher();
        String pageId = enricher == null ? null : enricher.getPageId();
        if (!TextUtils.isEmpty(pageId)) return pageId;
        // Without a page id, the class name plus the identity hash in hex keeps each page instance
        // under its own target.
        return page.getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(page));
    }

    public synchronized void register(String target, TriggerListener receiver) {
        if (target == null || receiver == null) return;
        WeakReference<TriggerListener> old = receivers.get(target);
        // Registering the same receiver again keeps its current reference; a different receiver
        // replaces the old one for that target.
        if (old != null && old.get() == receiver) return;
        receivers.put(target, new WeakReference<>(receiver));
    }

    /**
     * 派发到 target 页面中 alias 为 event 的触发器，values 为本次事件的实际值。
     */
    public void send(String target, String event, Map<String, Object> values) {
        TriggerListener receiver;
        // The lookup happens under the lock, but fireNamedEvent runs after the lock is released,
        // so the receiver's work never holds the map's lock.
        synchronized (this) {
            WeakReference<TriggerListener> ref = target == null ? null : receivers.get(target);
            receiver = ref == null ? null : ref.get();
        }
        if (receiver != null) {
            receiver.fireNamedEvent(event, values);
        }
    }
}
