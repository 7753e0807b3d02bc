/*
 * Implements UploadStrategy for AppLogEvent lists. Each call builds a new uploader from the stored
 * context, logger, settings and device info together with the caller's ConfigSource, and returns
 * that uploader's result. Because of this, per-instance state such as userId and utValue is not
 * shared between calls.
 */
package com.lorradex.applog;

import com.lorradex.bridge4.CsjSettings;
import com.lorradex.bridge4.ExtendedProfile;
import com.lorradex.bridge4.Preferences;
import com.lorradex.event.AppLogEvent;
import com.lorradex.config.AppLogger;
import com.lorradex.config.ConfigSource;
import com.lorradex.meta.ClassMeta;
import com.lorradex.service.ServiceLocator;
import com.adsdk.strategy.StrategyResult;
import com.adsdk.strategy.UploadStrategy;

import java.util.List;

@ClassMeta(value = {0, 1, 198, 8})
public class UploaderFactory implements UploadStrategy<AppLogEvent> {

    public Preferences context;
    public AppLogger requestConfig;
    public ExtendedProfile deviceInfo;
    public CsjSettings settings;

    public UploaderFactory(Preferences context, AppLogger requestConfig) {
        this.context = context;
        this.requestConfig = requestConfig;
        // Device info and settings are fetched once from ServiceLocator and shared by every
        // uploader this factory creates.
        this.deviceInfo = (ExtendedProfile) ServiceLocator.get("device_info_new");
        this.settings = (CsjSettings) ServiceLocator.get("csj_settings", context);
    }

    @Override
    public StrategyResult dispatchEvents(List<AppLogEvent> events, ConfigSource cdnConfig) {
        return new EventUploader(this.context, requestConfig, this.settings, this.deviceInfo, cdnConfig).buildResult(events);
    }

    @Override
    public StrategyResult dispatchLiveEvents(List<AppLogEvent> events, ConfigSource cdnConfig) {
        return new Handle(this.context, this.requestConfig, this.settings, this.deviceInfo, cdnConfig).buildResult(events);
    }

    @Override
    public StrategyResult dispatchAppLogEvents(List<AppLogEvent> events, ConfigSource cdnConfig) {
        return new AppLogReporter(this.context, this.requestConfig, this.settings, this.deviceInfo, cdnConfig).buildResult(events);
    }

    @Override
    public List<EventUploader.EventBatch> splitEventBatches(List<AppLogEvent> events, ConfigSource cdnConfig) {
        // Sends events straight through the alternate channels in chunks of 100 and returns one
        // batch result per chunk.
        return new EventUploader(this.context, requestConfig, this.settings, this.deviceInfo, cdnConfig).filterAndSortIpv4(events);
    }
}
