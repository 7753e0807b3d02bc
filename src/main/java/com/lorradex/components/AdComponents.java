package com.lorradex.components;

import com.lorradex.downloader.ITTInnerDownloadAdapter;

/**
 * The parts a bound ad's click uses: the download adapter of a download ad and the bind config.
 */
public class AdComponents {
    public volatile ITTInnerDownloadAdapter downloadAdapter;
    public volatile AdConfig config;

    public void setDownloadAdapter(ITTInnerDownloadAdapter downloadAdapter) {
        this.downloadAdapter = downloadAdapter;
    }

    public ITTInnerDownloadAdapter getDownloadAdapter() {
        return downloadAdapter;
    }

    public void setConfig(AdConfig config) {
        this.config = config;
    }

    public AdConfig getConfig() {
        return config;
    }

    /**
     * How a click on a bound ad is handled, kept in the ad's extras. landingPageFirst: a download
     * ad opens its landing page instead of starting the download.
     */
    public static class AdConfig {
        public boolean landingPageFirst;
    }
}
