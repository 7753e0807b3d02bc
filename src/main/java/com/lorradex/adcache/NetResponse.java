/*
 * Carries the outcome of one network request. The success flag, status code, url, headers,
 * endpoint and start and end times are fixed at construction. The error, a body held as a file or
 * a byte array, its source, a detail text and a label can all be set afterwards. getDuration
 * derives the elapsed time from the two stored times.
 */
package com.lorradex.adcache;

import com.lorradex.meta.ClassMeta;
import com.lorradex.model.ResponseSource;

import java.io.File;
import java.util.Map;

@ClassMeta(value = {0, 1, 1735, 5})
public  class NetResponse {
    public final boolean success;
    public final int code;
    // Not final, unlike the other constructor fields; the seven-argument constructor leaves it
    // null.
    public Throwable error;
    public final String url;
    public final Map<String, String> headers;
    public final String endpoint;
    public final long startTime;
    public final long endTime;
    // Both body holders start null; either one, both or neither may be set afterwards.
    public  File file=null;
    public byte[] data=null;
    public ResponseSource source;

    public String detail;

    public String label;


    public NetResponse(boolean success, int code, String url, Map<String, String> headers,
                       String endpoint, long startTime, long endTime, Throwable error) {
        this.success = success;
        this.code = code;
        this.url = url;
        this.headers = headers;
        this.endpoint = endpoint;
        this.startTime = startTime;
        this.endTime = endTime;
        this.error=error;
    }

    // Same as the eight-argument form, but the error field is left null.
    public NetResponse(boolean success, int code, String url, Map<String, String> headers,
                       String endpoint, long startTime, long endTime) {
        this.success = success;
        this.code = code;
        this.url = url;
        this.headers = headers;
        this.endpoint = endpoint;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public Throwable getError() {
        return error;
    }

    public int getCode() {
        return code;
    }

    public String getUrl() {
        return url;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public String getEndpoint() {
        return endpoint;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public File getFile() { return file; }
    public void setFile(File file) { this.file = file; }

    public boolean isSuccess() {
        return success;
    }
    // Difference of the two stored times in their own unit; for example, start 1 000 and end 1 250
    // give 250, and the result is negative if endTime precedes startTime.
    public long getDuration() { return endTime-startTime; }
    public byte[] getData() { return data; }
    public void setData(byte[] data) { this.data = data; }

    public ResponseSource getSource() { return source; }

    public void setSource(ResponseSource source) {
        this.source = source;
    }

    public String getDetail() {
        return detail;
    }

    // Despite the parameter name, this stores into detail and leaves the error field unchanged.
    public void setDetail(String error) {
        this.detail = error;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
