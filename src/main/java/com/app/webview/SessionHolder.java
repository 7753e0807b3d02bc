/*
 * Keeps one bridge session for a web view and creates it lazily on the first call. Only the
 * arguments of that first call go into the session; later calls just return the same session and
 * record their listener.
 */
package com.app.webview;

import android.content.Context;

import com.app.bridge.BridgeListener;
import com.app.bridge.BridgeSession;
import com.app.bridge.EventDispatcher;
import com.lorradex.meta.ClassMeta;
import com.app.widget.SSWebView;

import java.util.Set;

/**
 * 会话持有者。
 * <p>
 * 会话只在首次调用时创建，之后复用；监听器在每次调用时更新。
 */
@ClassMeta(value = {0, 1, 868, 19})
public class SessionHolder {

    /** 当前会话。 */
    public BridgeSession session;
    /** 当前会话的监听器。 */
    public BridgeListener sessionListener;

    /** 以单例模式创建会话。 */
    public BridgeSession getOrCreateSession(Context context, SSWebView webView, EventDispatcher dispatcher,
                          BridgeListener listener, Set<String> filters,
                          BridgeSession.Callback callback) {

        if (session == null) {
            session = BridgeSession.create(context, webView, dispatcher,
                    listener, filters, callback, true);
            // The session starts disabled, and later calls do not change that.
            session.setEnabled(false);
        }

        // The session keeps the listener it was created with; this field always holds the one from
        // the latest call.
        sessionListener = listener;

        return session;
    }
}
