/*
 * Fires tracking GETs for ad events and remembers critical URLs that did not go through. Callers
 * get the single instance from getInstance and then call trackUrls or trackFailedUrl. Both lead to
 * send, which builds a GET carrying the device profile's User-Agent and any extra headers, then
 * attaches a listener. The listener's outcome drives the shared failedUrls set: a success removes
 * the URL, and a failure logs it and adds it only when the send was critical.
 */
package com.lorradex.track;

import android.content.Context;
import android.text.TextUtils;

import com.lorradex.adcache.HttpClientFactory;
import com.lorradex.bridge4.ExtendedProfile;
import com.lorradex.config.AppLogger;
import com.lorradex.hls.Logger;
import com.lorradex.net.CallbackHandler;
import com.lorradex.net.RequestBuilder;
import com.lorradex.net.Response;
import com.lorradex.service.ServiceLocator;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * Sends the tracking URLs of an ad event (a GET each, in the background). A critical URL that
 * fails is kept until trackFailedUrl sends it again and it goes through.
 */
public class FailedUrlSender {
    private static volatile FailedUrlSender instance;

    public final Context context;
    public final AppLogger configManager;
    // The critical URLs whose last send failed.
    public final Set<String> failedUrls = ConcurrentHashMap.newKeySet();

    private FailedUrlSender(Context context, AppLogger configManager) {
        this.context = context;
        this.configManager = configManager;
    }

    // One sender per process, made with the first caller's context and config.
    public static FailedUrlSender getInstance(Context context, AppLogger configManager) {
        // Double-checked locking on the volatile field: the first caller's context and config win,
        // and later calls' arguments are ignored.
        if (instance == null) {
            synchronized (FailedUrlSender.class) {
                if (instance == null) {
                    instance = new FailedUrlSender(context, configManager);
                }
            }
        }
        return instance;
    }

    public void trackUrls(String eventName, List<String> urls, boolean critical, Map<String, String> extraHeader,
            JSONObject config) {
        // A null list does nothing; null or empty entries are skipped one by one, and each other
        // URL gets its own request.
        if (urls == null) {
            return;
        }
        for (String url : urls) {
            if (!TextUtils.isEmpty(url)) {
                send(eventName, url, critical, extraHeader);
            }
        }
    }

    // Sends a URL again; it stays kept until a send goes through.
    public void trackFailedUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            // Resent as critical, so a failure puts the URL back (the set holds it once however
            // often it fails) and only a success takes it out.
            send("track_failed_url", url, true, null);
        }
    }

    private void send(final String eventName, final String url, final boolean critical, Map<String, String> extraHeader) {
        RequestBuilder request = HttpClientFactory.createGetRequest(url);
        ExtendedProfile profile = ServiceLocator.get("device_info_new");
        if (profile != null) {
            request.appendField("User-Agent", profile.getFlagText(false));
        }
        if (extraHeader != null) {
            for (Map.Entry<String, String> header : extraHeader.entrySet()) {
                request.appendField(header.getKey(), header.getValue());
            }
        }
        request.setListener(new CallbackHandler() {
            @Override
            public void onResult(Response response) {
                // Any successful response clears the URL, critical or not; a null response counts
                // as a failure with code -1.
                if (response != null && response.isSuccessful()) {
                    failedUrls.remove(url);
                } else {
                    failed(eventName, url, critical, response == null ? -1 : response.getStatusCode());
                }
            }

            @Override
            public void onError(int code, String message, Throwable error) {
                failed(eventName, url, critical, code);
            }
        });
    }

    private void failed(String eventName, String url, boolean critical, int code) {
        Logger.debugWithTag("track", eventName + " url failed " + code + ": " + url);
        if (critical) {
            failedUrls.add(url);
        }
    }
}
