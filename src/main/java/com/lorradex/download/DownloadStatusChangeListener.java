package com.lorradex.download;

/**
 * Told of the status changes of the download a conversion starts, as the conversion carries it
 * from its context; the conversion only keeps it.
 */
public interface DownloadStatusChangeListener {
}
