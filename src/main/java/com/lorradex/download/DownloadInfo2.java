/*
 * Declares getters for one download entry: request data (URL, headers, referer, chunk URLs),
 * target data (path, MIME type, size), status (state, paused, finished, retry count), plus its
 * DownloadModel, DownloadEventConfig and DownloadController. No behaviour is defined here, so
 * implementations supply every value.
 */
package com.lorradex.download;

import com.lorradex.hj.DownloadController;
import com.lorradex.hj.DownloadEventConfig;
import com.lorradex.hj.DownloadModel;

import java.util.List;

import org.json.JSONObject;

public interface DownloadInfo2 {

    String getTag();

    String getName();

    String getUrl();

    JSONObject getHeaders();

    JSONObject getOptions();

    String getMimeType();

    String getPath();

    int getPriority();

    long getSize();

    long getCreateTime();

    boolean isRetryable();

    String getReferer();

    Object getPayload();

    List<String> getChunkUrls();

    JSONObject getExtras();

    boolean isPaused();

    int getState();

    DownloadModel getModel();

    DownloadEventConfig getEventConfig();

    DownloadController getController();

    boolean isFinished();

    JSONObject getStats();

    int getRetryCount();
}
