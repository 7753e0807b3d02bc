package com.lorradex.popup;

/**
 * Shows the popups of a download (confirm, progress), as a download conversion carries it from
 * its context; the conversion only keeps it.
 */
public interface DownloadPopupManager {
}
