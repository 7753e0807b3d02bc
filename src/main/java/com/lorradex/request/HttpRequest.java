/*
 * Builds and sends one HTTP request with HttpURLConnection and wraps what comes back in the inner
 * HttpResponse. The append methods only fill state on the instance: headers, params, body and its
 * content type, timeout, tag and parser. Nothing touches the network until execute, which turns
 * that state into a connection, writes toBytes as the body for methods other than GET, reads the
 * whole answer into memory and disconnects. An HttpResponse is an inner instance, so getJson reads
 * the request's parser field at the moment it is called. clear and reset empty the headers, params
 * and body but keep the URL, method, timeout, tag and parser.
 */
package com.lorradex.request;

import android.net.Uri;
import android.text.TextUtils;

import com.lorradex.executor.TaskExecutor;
import com.lorradex.net.CallbackHandler;
import com.lorradex.net.Metrics;
import com.lorradex.net.RequestBuilder;
import com.lorradex.net.Response;
import com.lorradex.net.StreamParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * A RequestBuilder over HttpURLConnection. Fields (appendField, appendAttribute) are request
 * headers; pairs (appendPair, appendKeyValue, appendMap) are form parameters, sent as the body
 * when no other body is given; appendText, appendJson, appendBytes and appendBinaryField set the
 * body. execute runs the request on the calling thread; setListener runs it on a worker and hands
 * the outcome to the listener: any HTTP answer to onResult, a failed connection to onError.
 */
public class HttpRequest implements RequestBuilder {
    /**
     * Used for both the connect timeout and the read timeout, so a slow server can take about this
     * long to connect and again this long on each read.
     */
    public static final int DEFAULT_TIMEOUT_MS = 10000;

    public final String url;
    public final String method;
    /**
     * Insertion-ordered: a repeated name replaces the value but keeps its first position. These
     * are sent as request properties, so a Content-Type given here is replaced whenever a body is
     * written.
     */
    public final Map<String, String> headers = new LinkedHashMap<>();
    /**
     * Values are kept as objects and turned into text with String.valueOf only in toBytes, so an
     * Integer 5 is sent as 5. toMap hands out this same map.
     */
    public final Map<String, Object> params = new LinkedHashMap<>();
    /**
     * Set only through setBody, together with contentType. Whichever body setter runs last wins,
     * and a non-null body hides every form parameter.
     */
    public byte[] body;
    public String contentType;
    public int timeoutMs = DEFAULT_TIMEOUT_MS;
    public String tag;
    public StreamParser parser;

    public HttpRequest(String url, String method) {
        this.url = url;
        this.method = method;
    }

    public static HttpRequest post(String url) {
        return new HttpRequest(url, "POST");
    }

    public static HttpRequest get(String url) {
        return new HttpRequest(url, "GET");
    }

    // The connect and read timeout, in milliseconds; non-positive values are ignored.
    @Override
    public RequestBuilder appendInt(int timeout) {
        // appendInt(0) or appendInt(-5) leaves the current value, 10000 by default;
        // appendInt(3000) sets both timeouts to 3000.
        if (timeout > 0) {
            timeoutMs = timeout;
        }
        return this;
    }

    @Override
    public RequestBuilder appendText(String text) {
        // A null text clears the body instead of sending an empty one, which brings the form
        // parameters back as the body.
        return setBody("text/plain; charset=utf-8", text != null ? text.getBytes(StandardCharsets.UTF_8) : null);
    }

    @Override
    public RequestBuilder appendField(String key, String value) {
        // An empty name or a null value is dropped silently; an empty value string is kept.
        if (!TextUtils.isEmpty(key) && value != null) {
            headers.put(key, value);
        }
        return this;
    }

    // The tag the response carries back (Response.getTag).
    @Override
    public RequestBuilder appendLabel(String name) {
        tag = name;
        return this;
    }

    @Override
    public RequestBuilder appendBytes(byte[] bytes) {
        return setBody("application/octet-stream", bytes);
    }

    @Override
    public RequestBuilder appendAttribute(String k, String v) {
        return appendField(k, v);
    }

    @Override
    public RequestBuilder appendPair(String k, String v) {
        // Same filter as the headers: an empty key or a null value is ignored.
        if (!TextUtils.isEmpty(k) && v != null) {
            params.put(k, v);
        }
        return this;
    }

    // A file part: the bytes are the body, named by a Content-Disposition header.
    @Override
    public RequestBuilder appendBinary(String name, String fileName, byte[] file) {
        // The header and the body are independent: a later body setter replaces the bytes while
        // this header stays. name and fileName are put between the quotes as given.
        appendField("Content-Disposition", "form-data; name=\"" + name + "\"; filename=\"" + fileName + "\"");
        return setBody("application/octet-stream", file);
    }

    @Override
    public RequestBuilder appendBinaryField(String contentType, byte[] file) {
        // contentType is kept only if file is non-null; a null file clears both the body and its
        // type.
        return setBody(contentType, file);
    }

    // Reads the response stream into Response.getJson when given; the raw bytes are kept either
    // way.
    @Override
    public RequestBuilder appendParser(StreamParser parser) {
        this.parser = parser;
        return this;
    }

    @Override
    public Response execute() {
        // Taken before connecting, so the duration covers connecting, writing the body and reading
        // the whole response.
        long start = System.currentTimeMillis();
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(timeoutMs);
            connection.setReadTimeout(timeoutMs);
            connection.setRequestMethod(method);
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            byte[] payload = toBytes();
            // A GET never writes a body, even when params or a body are set. Any other method
            // writes only when toBytes returned something.
            if (payload != null && !"GET".equals(method)) {
                connection.setDoOutput(true);
                // Set after the header loop, so it overrides a Content-Type given with
                // appendField. contentType is non-null whenever body is, because setBody sets them
                // together; otherwise the payload is the encoded form.
                connection.setRequestProperty("Content-Type", body != null ? contentType : "application/x-www-form-urlencoded");
                // Fixes Content-Length to the payload size and streams the bytes without buffering
                // them, so exactly payload.length bytes must be written.
                connection.setFixedLengthStreamingMode(payload.length);
                OutputStream out = connection.getOutputStream();
                try {
                    out.write(payload);
                } finally {
                    out.close();
                }
            }
            // This call sends the request if nothing was written yet and waits for the status
            // line.
            int status = connection.getResponseCode();
            // For codes from 400 up, the server's body is on the error stream, which may be null.
            // readAll turns null into an empty array, so bytes is never null on this path.
            InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            byte[] bytes = readAll(in);
            // Case-insensitive, so getHeader("content-type") finds "Content-Type". Only the first
            // value of a repeated header is kept.
            Map<String, String> responseHeaders = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            for (Map.Entry<String, List<String>> entry : connection.getHeaderFields().entrySet()) {
                // HttpURLConnection lists the status line under a null key, so that entry is
                // skipped here.
                if (entry.getKey() != null && entry.getValue() != null && !entry.getValue().isEmpty()) {
                    responseHeaders.put(entry.getKey(), entry.getValue().get(0));
                }
            }
            // getResponseMessage is read here, before finally disconnects. error is null, so even
            // a 500 reaches callers as a result, not as an error.
            return new HttpResponse(url, tag, status, connection.getResponseMessage(), responseHeaders, bytes,
                    System.currentTimeMillis() - start, null);
        } catch (IOException e) {
            // Any IOException, such as a malformed URL, a refused connection or a timeout, becomes
            // a response with status -1, the exception's message, no headers and null bytes.
            return new HttpResponse(url, tag, -1, e.getMessage(), Collections.<String, String>emptyMap(), null,
                    System.currentTimeMillis() - start, e);
        } finally {
            if (connection != null) {
                // Runs after the return value was built, so the bytes have already been read in
                // full.
                connection.disconnect();
            }
        }
    }

    // Starts the request; a null listener still sends it.
    @Override
    public void setListener(final CallbackHandler listener) {
        // The request runs on a TaskExecutor thread, and the listener is called on that same
        // thread, not on the caller's.
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Response response = execute();
                if (listener == null) {
                    return;
                }
                // Only an IOException sets error. In that case the call is onError(-1,
                // e.getMessage(), e); any HTTP status, 404 included, goes to onResult.
                if (response.getError() != null) {
                    listener.onError(response.getStatusCode(), response.getBody(), response.getError());
                } else {
                    listener.onResult(response);
                }
            }
        });
    }

    @Override
    public void clear() {
        // The URL, method, timeout, tag and parser stay as they are.
        headers.clear();
        params.clear();
        body = null;
        contentType = null;
    }

    // The body that is sent: the one set, else the form parameters, else null.
    @Override
    public byte[] toBytes() {
        if (body != null) {
            return body;
        }
        if (params.isEmpty()) {
            return null;
        }
        Uri.Builder form = new Uri.Builder();
        // Example: params a=1 and b=2, added in that order, give the body a=1&b=2. Uri.Builder
        // percent-encodes the keys and values.
        for (Map.Entry<String, Object> param : params.entrySet()) {
            form.appendQueryParameter(param.getKey(), String.valueOf(param.getValue()));
        }
        String encoded = form.build().getEncodedQuery();
        // getEncodedQuery can return null; in that case nothing is sent.
        return encoded != null ? encoded.getBytes(StandardCharsets.UTF_8) : null;
    }

    @Override
    public RequestBuilder appendMap(Map<String, Object> array) {
        if (array != null) {
            for (Map.Entry<String, Object> entry : array.entrySet()) {
                // Each entry is checked on its own: empty keys and null values are skipped, the
                // rest are added.
                if (!TextUtils.isEmpty(entry.getKey()) && entry.getValue() != null) {
                    params.put(entry.getKey(), entry.getValue());
                }
            }
        }
        return this;
    }

    @Override
    public Map<String, Object> toMap() {
        // The live map, not a copy, so entries put into it become form parameters.
        return params;
    }

    @Override
    public RequestBuilder appendJson(JSONObject param) {
        // A null object clears the body instead of sending null.
        return setBody("application/json; charset=utf-8", param != null ? param.toString().getBytes(StandardCharsets.UTF_8) : null);
    }

    @Override
    public RequestBuilder appendKeyValue(String k, String v) {
        return appendPair(k, v);
    }

    @Override
    public RequestBuilder reset() {
        clear();
        return this;
    }

    private RequestBuilder setBody(String type, byte[] bytes) {
        body = bytes;
        // contentType follows bytes, so clearing the body also clears its type.
        contentType = bytes != null ? type : null;
        return this;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        if (in == null) {
            // A missing stream reads as an empty body rather than null.
            return new byte[0];
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            byte[] buffer = new byte[4096];
            int read;
            // read returns -1 at the end of the stream, which ends the loop. The stream is closed
            // even if a read throws.
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
        } finally {
            in.close();
        }
        return out.toByteArray();
    }

    /**
     * The answer to an HttpRequest. getBody is the status message, getReason the body text (as the
     * callers read them: the message first, then the server's own words); getJson parses the body
     * text, null when it is not a JSON object.
     */
    public class HttpResponse implements Response {
        public final String url;
        public final String tag;
        public final int status;
        public final String message;
        public final Map<String, String> headers;
        public final byte[] bytes;
        public final long duration;
        public final Throwable error;

        public HttpResponse(String url, String tag, int status, String message, Map<String, String> headers,
                            byte[] bytes, long duration, Throwable error) {
            this.url = url;
            this.tag = tag;
            this.status = status;
            this.message = message;
            this.headers = headers;
            this.bytes = bytes;
            this.duration = duration;
            this.error = error;
        }

        @Override
        public int getStatusCode() {
            return status;
        }

        @Override
        public String getBody() {
            return message;
        }

        @Override
        public Map<String, String> getHeaders() {
            return headers;
        }

        @Override
        public String getHeader(String key) {
            return key != null ? headers.get(key) : null;
        }

        @Override
        public String getHeaderOrDefault(String key, String _default) {
            String value = getHeader(key);
            return value != null ? value : _default;
        }

        @Override
        public byte[] getBytes() {
            return bytes;
        }

        @Override
        public JSONObject getJson() {
            // The parser gets a fresh stream over the kept bytes, so getJson can be called more
            // than once. Anything it returns other than a JSONObject, null included, falls through
            // to parsing the text.
            if (parser != null && bytes != null) {
                Object parsed = parser.parse(new java.io.ByteArrayInputStream(bytes));
                if (parsed instanceof JSONObject) {
                    return (JSONObject) parsed;
                }
            }
            try {
                String text = getReason();
                // An empty body, or text that is not a JSON object such as an array or an HTML
                // error page, gives null.
                return TextUtils.isEmpty(text) ? null : new JSONObject(text);
            } catch (Exception e) {
                return null;
            }
        }

        // The call keeps no counters.
        @Override
        public Metrics getCounters() {
            return null;
        }

        @Override
        public boolean isSuccessful() {
            // A 204 counts as successful, while a 304 or a 404 does not, even though neither has
            // error set.
            return error == null && status >= 200 && status < 300;
        }

        @Override
        public String getReason() {
            return bytes != null ? new String(bytes, StandardCharsets.UTF_8) : null;
        }

        @Override
        public long getDuration() {
            return duration;
        }

        @Override
        public File getFile() {
            return null;
        }

        @Override
        public Throwable getError() {
            return error;
        }

        @Override
        public String getUrl() {
            return url;
        }

        @Override
        public String getTag() {
            return tag;
        }
    }
}
