/*
 * Sends one POST over HttpURLConnection to a URL whose host is swapped for a caller-given address,
 * then packs the status, message, body and log-id header into a DirectOutcome. connect never
 * throws: an exception while building, writing or reading becomes an outcome with code 0 and the
 * exception as cause. The connection is closed in every case, and readAll drains whichever stream
 * the status selects.
 */
package com.lorradex.net;

import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.Map;

/**
 * The "direct_connect" service: posts to a URL over a given host address (an IP) in place of the
 * one its name resolves to.
 */
public class DirectConnectService {

    /**
     * What a direct post gave: success for a 2xx answer, the status code and message, the body,
     * the server's x-tt-logid as source, and the cause when it failed.
     */
    public static class DirectOutcome implements Outcome {
        /**
         * The getters below only expose these fields; source is null when the header is absent,
         * and payload is null when there was no stream to read or the post threw.
         */
        public final boolean success;
        public final int code;
        public final String message;
        public final byte[] payload;
        public final String source;
        public final Throwable throwable;

        public DirectOutcome(boolean success, int code, String message, byte[] payload, String source,
                Throwable throwable) {
            this.success = success;
            this.code = code;
            this.message = message;
            this.payload = payload;
            this.source = source;
            this.throwable = throwable;
        }

        @Override
        public boolean isSuccess() {
            return success;
        }

        @Override
        public int getCode() {
            return code;
        }

        @Override
        public String getMessage() {
            return message;
        }

        // A direct post is never cancelled.
        @Override
        public boolean isCancelled() {
            return false;
        }

        @Override
        public byte[] getPayload() {
            return payload;
        }

        @Override
        public String getSource() {
            return source;
        }

        @Override
        public Throwable getThrowable() {
            return throwable;
        }
    }

    // Posts data to url with its host replaced by hostAddress; a failed connection gives an
    // unsuccessful outcome carrying the cause.
    public Outcome connect(String url, byte[] data, Map<String, String> headers, String contentType,
            String hostAddress, int timeoutMs) {
        HttpURLConnection connection = null;
        try {
            URI uri = URI.create(url);
            URL direct = new URI(uri.getScheme(), uri.getUserInfo(), hostAddress, uri.getPort(), uri.getPath(),
                    uri.getQuery(), null).toURL();
            connection = (HttpURLConnection) direct.openConnection();
            connection.setConnectTimeout(timeoutMs);
            connection.setReadTimeout(timeoutMs);
            connection.setRequestMethod("POST");
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    // Entries with a null or empty name or a null value are skipped.
                    if (!TextUtils.isEmpty(header.getKey()) && header.getValue() != null) {
                        connection.setRequestProperty(header.getKey(), header.getValue());
                    }
                }
            }
            // Set after the loop so this value replaces any Content-Type given in headers.
            if (contentType != null) {
                connection.setRequestProperty("Content-Type", contentType);
            }
            connection.setDoOutput(true);
            // Fixed-length mode declares data.length as the body size; a null data throws here and
            // comes back as a failed outcome.
            connection.setFixedLengthStreamingMode(data.length);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(data);
            }
            int status = connection.getResponseCode();
            // At 400 and above the body comes from the error stream, which may be null and then
            // gives a null payload.
            InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            byte[] body = readAll(in);
            // Only 200 to 299 count as success, so a 304 or 404 still returns its code and body
            // but with success false.
            return new DirectOutcome(status >= 200 && status < 300, status, connection.getResponseMessage(), body,
                    connection.getHeaderField("x-tt-logid"), null);
        } catch (Exception e) {
            // Code 0 and a null payload mark a post that threw, whatever status may already have
            // arrived.
            return new DirectOutcome(false, 0, e.getMessage(), null, null, e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Gives null for a null stream, otherwise reads 4096-byte chunks until read returns 0 or less
     * and closes the stream.
     */
    private static byte[] readAll(InputStream in) throws java.io.IOException {
        if (in == null) {
            return null;
        }
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = input.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
            return out.toByteArray();
        }
    }
}
