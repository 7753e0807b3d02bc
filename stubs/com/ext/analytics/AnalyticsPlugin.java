// Stand-in for the analytics plug-in that serves the service pitaya_new (logging.Analytics). It
// starts on the caller's thread: it needs a context and the session's device id (its session key)
// and makes its working folder, then tells the session through flush and dispatchWithExtras. Once
// started it keeps the app events and reports it is given, and the callbacks set on it.
package com.ext.analytics;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.lorradex.events.ClientInfo;
import com.lorradex.events.EventSender;
import com.lorradex.events.JsonHandler;
import com.lorradex.events.Reporter;
import com.lorradex.events.Session;
import com.lorradex.logging.Analytics;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

public class AnalyticsPlugin implements Analytics {
    // The error codes of a failed start.
    public static final int ERROR_NO_CONTEXT = 1;
    public static final int ERROR_NO_DEVICE_ID = 2;
    public static final int ERROR_NO_FOLDER = 3;

    // Each kept event as {name, data}, in arrival order.
    public final List<String[]> events = new CopyOnWriteArrayList<>();
    public final Map<String, JsonHandler> callbacks = new ConcurrentHashMap<>();
    public final Map<String, Reporter> listeners = new ConcurrentHashMap<>();
    public final Map<String, Reporter> errorListeners = new ConcurrentHashMap<>();
    // Null until a start succeeds.
    public volatile Session session;
    public volatile File folder;
    public volatile int level;
    public volatile String userId;
    public volatile String channel;
    public volatile String endpoint;

    @Override
    public void initialize(Context context, Session session) {
        if (session == null) {
            return;
        }
        long start = SystemClock.elapsedRealtime();
        PluginError error = null;
        File dir = null;
        if (context == null) {
            error = new PluginError(ERROR_NO_CONTEXT, "no context");
        } else if (TextUtils.isEmpty(session.getSessionKey())) {
            error = new PluginError(ERROR_NO_DEVICE_ID, "no device id");
        } else {
            dir = new File(context.getFilesDir(), "analytics_plugin");
            if (!dir.isDirectory() && !dir.mkdirs()) {
                error = new PluginError(ERROR_NO_FOLDER, "cannot make " + dir);
            }
        }
        // The loading part ends here.
        session.flush();
        JSONObject metrics = new JSONObject();
        try {
            metrics.put("load_ms", SystemClock.elapsedRealtime() - start);
        } catch (Exception ignored) {
        }
        if (error == null) {
            folder = dir;
            this.session = session;
        }
        session.dispatchWithExtras(error == null, error, metrics);
    }

    // Dropped before a start succeeded.
    @Override
    public void track(String event, String stage) {
        if (session != null) {
            events.add(new String[]{event, stage});
        }
    }

    @Override
    public void reportEvent(String eventName, JSONObject data, boolean sync, long timestamp, EventSender sender) {
        if (session != null) {
            events.add(new String[]{eventName, data != null ? data.toString() : null});
        }
    }

    @Override
    public void setListener(String path, Reporter listener) {
        if (path != null && listener != null) {
            listeners.put(path, listener);
        }
    }

    @Override
    public void setErrorListener(String path, Reporter listener) {
        if (path != null && listener != null) {
            errorListeners.put(path, listener);
        }
    }

    @Override
    public void flush() {
    }

    @Override
    public void setLevel(int level) {
        this.level = level;
    }

    @Override
    public int getLevel() {
        return level;
    }

    // The device id the plug-in started with; null before.
    @Override
    public String getSessionId() {
        Session current = session;
        return current != null ? current.getSessionKey() : null;
    }

    @Override
    public void setUserId(String id) {
        userId = id;
    }

    @Override
    public void setChannel(String id) {
        channel = id;
    }

    @Override
    public void setCallback(String fetcherKey, JsonHandler callback) {
        if (fetcherKey != null && callback != null) {
            callbacks.put(fetcherKey, callback);
        }
    }

    @Override
    public void setEndpoint(String endpoint) {
        this.endpoint = endpoint;
    }

    static final class PluginError implements ClientInfo {
        final int code;
        final String message;

        PluginError(int code, String message) {
            this.code = code;
            this.message = message;
        }

        @Override
        public List<String> getTags() {
            return Collections.singletonList("init");
        }

        @Override
        public String getLabel() {
            return "analytics_plugin";
        }

        @Override
        public String getMessage() {
            return message;
        }

        @Override
        public int getPriority() {
            return 1;
        }

        @Override
        public int getCode() {
            return code;
        }
    }
}
