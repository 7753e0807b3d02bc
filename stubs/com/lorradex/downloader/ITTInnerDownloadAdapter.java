// Stand-in for the app download engine's adapter interface (outside code): the members the SDK
// calls on the adapter of one download ad.
package com.lorradex.downloader;

/**
 * The download of one ad's app. init tells the listeners the state the download is in; download
 * starts it (a finished download is not started again).
 */
public interface ITTInnerDownloadAdapter {
    void addAppDownloadListener(AppDownloadListener listener);

    void init();

    void download();
}
