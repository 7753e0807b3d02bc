/*
 * Callback receiving a possibly null DownloadInfo plus a message.
 */
package com.lorradex.download3;

import android.support.annotation.Nullable;

import com.lorradex.model.DownloadInfo;

public interface DownloadInfoListener {
    void onDownloadInfo(@Nullable DownloadInfo info, String msg);
}
