package com.app.bridge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

import com.app.widget.SSWebView;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Set;

/**
 * The bridge between one web page and the app.
 * <p>
 * The page posts messages of the form {"event": name, "params": {...}} to the JavaScript
 * interface. While the session is enabled, each event that passes the filters goes to the
 * dispatcher on the main thread.
 */
public class BridgeSession {

    /** Name the page reaches the session's interface by. */
    public static final String INTERFACE_NAME = "appBridge";

    public final SSWebView webView;
    public final EventDispatcher dispatcher;
    public final BridgeListener listener;
    /** Event names that are forwarded; null or empty forwards every event. */
    public final Set<String> filters;
    public final Callback callback;
    public final JsInterface jsInterface = new JsInterface();
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public volatile boolean enabled = true;

    public BridgeSession(SSWebView webView, EventDispatcher dispatcher,
                         BridgeListener listener, Set<String> filters, Callback callback) {
        this.webView = webView;
        this.dispatcher = dispatcher;
        this.listener = listener;
        this.filters = filters;
        this.callback = callback;
    }

    /** A new enabled session; with attach set its interface is added to the web view now. */
    public static BridgeSession create(Context context, SSWebView webView, EventDispatcher dispatcher,
                                       BridgeListener listener, Set<String> filters,
                                       Callback callback, boolean attach) {
        BridgeSession session = new BridgeSession(webView, dispatcher, listener, filters, callback);
        if (attach) {
            session.attach();
        }
        return session;
    }

    public void attach() {
        if (webView != null) {
            webView.addJavascriptInterface(jsInterface, INTERFACE_NAME);
        }
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /** Handles one message from the page. */
    public void receive(String message) {
        final String eventType;
        final JSONObject params;
        try {
            JSONObject json = new JSONObject(message);
            eventType = json.getString("event");
            JSONObject given = json.optJSONObject("params");
            params = given != null ? given : new JSONObject();
        } catch (JSONException | NullPointerException e) {
            if (callback != null) {
                callback.onError(message, e);
            }
            return;
        }
        if (listener != null) {
            listener.onMessage(eventType, message);
        }
        if (!enabled || dispatcher == null) {
            return;
        }
        if (filters != null && !filters.isEmpty() && !filters.contains(eventType)) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                dispatcher.dispatchEvent(eventType, params);
            }
        });
    }

    /**
     * Told when the page sends a message the session cannot read.
     */
    public interface Callback {
        void onError(String message, Throwable error);
    }

    /**
     * The object the page calls.
     */
    public class JsInterface {
        @JavascriptInterface
        public void postMessage(String message) {
            receive(message);
        }
    }
}
