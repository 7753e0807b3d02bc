package com.lorradex.loader.request;

import android.graphics.Bitmap;

import com.lorradex.bridge2.LoadResponse;
import com.lorradex.bridge2.Request;

import java.util.Map;

/**
 * The outcome of one image load, with its timing.
 */
public class ImageResponse implements LoadResponse<Bitmap>, Request {

    public final String url;
    public final String key;
    public volatile Bitmap data;
    public Bitmap rawResult;
    // The HTTP status when the bytes came over the network; 0 when a cache served them.
    public int statusCode;
    public int errorCode;
    public Map<String, String> headers;
    public int retryCount;
    public final long startTime;
    public long endTime;

    public ImageResponse(String url, String key, long startTime) {
        this.url = url;
        this.key = key;
        this.startTime = startTime;
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public String getKey() {
        return key;
    }

    @Override
    public void setResult(Bitmap result) {
        data = result;
    }

    @Override
    public Bitmap getData() {
        return data;
    }

    // The decoded bitmap before rotation and the transformer.
    @Override
    public Bitmap getRawResult() {
        return rawResult;
    }

    @Override
    public int getStatusCode() {
        return statusCode;
    }

    @Override
    public int getErrorCode() {
        return errorCode;
    }

    @Override
    public Map<String, String> getHeaders() {
        return headers;
    }

    @Override
    public boolean isSuccess() {
        return errorCode == 0 && data != null;
    }

    // Loads run to the end; LoaderApi cancels by clearing caches, not requests.
    @Override
    public boolean isCancelled() {
        return false;
    }

    @Override
    public Request getRequest() {
        return this;
    }

    @Override
    public int getRetryCount() {
        return retryCount;
    }

    @Override
    public long getStartTime() {
        return startTime;
    }

    @Override
    public long getEndTime() {
        return endTime;
    }

    @Override
    public long getDuration() {
        return endTime - startTime;
    }
}
