/*
 * Read view of a completed request: status code, body as text, bytes or JSON, headers with
 * optional defaults, counters, success flag, reason, duration, file, error, URL and tag.
 */
package com.lorradex.net;

import java.io.File;
import java.util.Map;

import org.json.JSONObject;

public interface Response {

    int getStatusCode();

    String getBody();

    Map<String, String> getHeaders();

    String getHeader(String key);

    String getHeaderOrDefault(String key, String _default);

    byte[] getBytes();

    JSONObject getJson();

    Metrics getCounters();

    boolean isSuccessful();

    String getReason();

    long getDuration();

    File getFile();

    Throwable getError();

    String getUrl();

    String getTag();

}
