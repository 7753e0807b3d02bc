package com.lorradex.sender;

import android.content.Context;

import com.lorradex.config.AppLogger;
import com.lorradex.config.ConfigSource;
import com.lorradex.config.ReportEvent;
import com.lorradex.track.FailedUrlSender;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * The path of the events of processes other than the main one: they are kept in a batch and
 * handed to the sender together, on flush or once the batch is full. Tracking URLs go to the
 * FailedUrlSender at once.
 */
public class BatchSender {
    public static final int MAX_BATCH = 20;

    public final Context context;
    public final ConfigSource sender;
    private final List<ReportEvent> batch = new ArrayList<>();

    public BatchSender(Context context, ConfigSource sender) {
        this.context = context;
        this.sender = sender;
    }

    public void start(AppLogger configManager, boolean enabled) {
        sender.start(enabled);
    }

    public void dispatch(ReportEvent event, AppLogger configManager) {
        boolean full;
        synchronized (batch) {
            batch.add(event);
            full = batch.size() >= MAX_BATCH;
        }
        if (full) {
            flush(configManager);
        }
    }

    public void flush(AppLogger configManager) {
        List<ReportEvent> events;
        synchronized (batch) {
            events = new ArrayList<>(batch);
            batch.clear();
        }
        for (ReportEvent event : events) {
            sender.dispatch(event);
        }
    }

    public void trackUrls(String eventName, List<String> urls, boolean critical, AppLogger configManager,
            Map<String, String> extraHeader, JSONObject config) {
        FailedUrlSender.getInstance(context, configManager).trackUrls(eventName, urls, critical, extraHeader, config);
    }

    public void trackFailedUrl(String url, AppLogger configManager) {
        FailedUrlSender.getInstance(context, configManager).trackFailedUrl(url);
    }
}
