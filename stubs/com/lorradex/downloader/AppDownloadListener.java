// Stand-in for the app download engine's listener interface (outside code).
package com.lorradex.downloader;

/**
 * Told of the states of an app download, with the sizes in bytes, the file's MIME type and its
 * resource name.
 */
public interface AppDownloadListener {
    void onIdle();

    void onDownloadActive(long downloadCurrentSize, long downloadTotalSize, String mimeType, String resourceName);

    void onDownloadPaused(long downloadCurrentSize, long downloadTotalSize, String mimeType, String resourceName);

    void onDownloadFailed(long downloadCurrentSize, long downloadTotalSize, String mimeType, String resourceName);

    void onDownloadFinished(long downloadTotalSize, String mimeType, String resourceName);

    void onInstalled(String mimeType, String resourceName);
}
