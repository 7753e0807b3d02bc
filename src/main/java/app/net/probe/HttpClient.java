/*
 * Performs HTTP POST, GET and download calls, all through one private request method that returns
 * a two-element array: the response code as a string ("-1" if none was read) and the body bytes or
 * null. HTTPS connections get an SSL socket factory that is built on first use and then reused,
 * wrapped in TlsSocketFactory below API level KITKAT_WATCH. Each request is timed with a
 * TimingRecorder.Span that starts just before sending and stops after the response code arrives or
 * when the request fails. Only a 200 response body is read, either into memory or into a file.
 */
package app.net.probe;

import android.os.Build;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

public final class HttpClient extends HttpClientBase {
    /**
     * Built on the first HTTPS request and reused afterwards; if SSLContext setup throws, it stays
     * null and the next HTTPS request tries again.
     */
    private SSLSocketFactory sslSocketFactory;

    /**
     * A non-null fileName sends a 200 body to that file and leaves the returned bytes null;
     * hasBody writes post as the request body. An Exception during the request is caught and still
     * returns the code read so far with null bytes; other throwables are rethrown after cleanup.
     */
    private Object[] request(String url, byte[] post, String headerArg, String headerValue, String fileName, boolean hasBody) {
        HttpURLConnection connection = null;
        DataOutputStream wr = null;
        BufferedInputStream in = null;
        byte[] ret = null;
        // Stays -1 when the failure happens before getResponseCode, so callers then receive "-1".
        int code = -1;

        TimingRecorder.Span span = new TimingRecorder.Span();

        try {
            try {
                URL obj = new URL(url);
                connection = (HttpURLConnection) obj.openConnection();
                if (connection instanceof HttpsURLConnection) {
                    try {
                        // Checked again inside the class-wide lock so that concurrent first
                        // requests build only one context.
                        if (sslSocketFactory == null) {
                            synchronized (HttpClient.class) {
                                if (sslSocketFactory == null) {
                                    SSLContext sc = SSLContext.getInstance((String) (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH ? com.volcengine.mobsecBiz.matrix.pgla.a(0x1000001, 0, 0L, "", new byte[]{}) : com.volcengine.mobsecBiz.matrix.pgla.a(0x1000001, 0, 0L, "", new byte[]{})));
                                    // Null arguments make SSLContext use the platform's default
                                    // key managers, trust managers and random source.
                                    sc.init(null, null, null);
                                    sslSocketFactory = sc.getSocketFactory();
                                }
                            }
                        }
                        SSLSocketFactory factory = sslSocketFactory;
                        if (null != factory) {
                            // Below KITKAT_WATCH the factory is wrapped so that every socket it
                            // creates gets TlsSocketFactory's fixed protocol list.
                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT_WATCH) {
                                ((HttpsURLConnection) connection).setSSLSocketFactory(factory);
                            } else {
                                ((HttpsURLConnection) connection).setSSLSocketFactory(new TlsSocketFactory(sslSocketFactory));
                            }
                        }
                    } catch (Exception e) {
                        // the connection keeps its default socket factory
                    }
                }

                // 10 s to connect and 5 s between reads; a timeout throws into the catch below
                // with the code still -1 or already read.
                connection.setConnectTimeout(10 * 1000);
                connection.setReadTimeout(5 * 1000);
                connection.setRequestProperty((String) com.volcengine.mobsecBiz.matrix.pgla.a(0x1000001, 0, 0L, "", new byte[]{}), (String) com.volcengine.mobsecBiz.matrix.pgla.a(0x1000001, 0, 0L, "", new byte[]{}));
                connection.setRequestProperty((String) com.volcengine.mobsecBiz.matrix.pgla.a(0x1000001, 0, 0L, "", new byte[]{}), (String) com.volcengine.mobsecBiz.matrix.pgla.a(0x1000001, 0, 0L, "", new byte[]{}));
                connection.setRequestProperty((String) com.volcengine.mobsecBiz.matrix.pgla.a(0x1000001, 0, 0L, "", new byte[]{}), (String) com.volcengine.mobsecBiz.matrix.pgla.a(0x1000001, 0, 0L, "", new byte[]{}));
                connection.setRequestProperty((String) com.volcengine.mobsecBiz.matrix.pgla.a(0x1000001, 0, 0L, "", new byte[]{}), (String) com.volcengine.mobsecBiz.matrix.pgla.a(0x1000001, 0, 0L, "", new byte[]{}));
                // Blank or whitespace-only arguments add no header; headerArg is inserted into a
                // format string rather than sent as it is.
                if (headerArg != null && headerArg.trim().length() > 0) {
                    connection.setRequestProperty((String) com.volcengine.mobsecBiz.matrix.pgla.a(0x1000001, 0, 0L, "", new byte[]{}), String.format((String) com.volcengine.mobsecBiz.matrix.pgla.a(0x1000001, 0, 0L, "", new byte[]{}), headerArg));
                }
                if (headerValue != null && headerValue.trim().length() > 0) {
                    connection.setRequestProperty((String) com.volcengine.mobsecBiz.matrix.pgla.a(0x1000001, 0, 0L, "", new byte[]{}), headerValue);
                }

                // Timing starts after the headers are set, so it covers writing the body and
                // waiting for the response code.
                span.start(url);
                if (hasBody) {
                    connection.setRequestMethod((String) com.volcengine.mobsecBiz.matrix.pgla.a(0x1000001, 0, 0L, "", new byte[]{}));
                    connection.setDoOutput(true);
                    // getOutputStream opens the connection; a null post makes write throw, and the
                    // request returns with code -1.
                    wr = new DataOutputStream(connection.getOutputStream());

                    wr.write(post);
                    wr.flush();
                }

                code = connection.getResponseCode();
                span.stop(connection.getHeaderField((String) com.volcengine.mobsecBiz.matrix.pgla.a(0x1000001, 0, 0L, "", new byte[]{})), code);

                // Any code other than 200 returns that code with null bytes and reads no body.
                if (code == 200) {
                    in = new BufferedInputStream(connection.getInputStream());
                    OutputStream out = null;
                    if (fileName != null) {
                        out = new FileOutputStream(fileName);
                    } else {
                        out = new ByteArrayOutputStream();
                    }
                    // Copies in 256-byte chunks until read reports the end of the stream.
                    byte buffer[] = new byte[256];
                    int count;
                    while ((count = in.read(buffer)) > 0) {
                        out.write(buffer, 0, count);
                    }
                    out.flush();
                    // For a file download ret stays null, so the caller gets only the code.
                    if (out instanceof ByteArrayOutputStream) {
                        ret = ((ByteArrayOutputStream) out).toByteArray();
                    }
                    out.close();
                }
            } catch (Exception ex) {
                com.volcengine.mobsecBiz.matrix.pgla.a(0x1000001, 0, 0L, "", new byte[]{});
                String headerField = null;
                if (connection != null) {
                    headerField = connection.getHeaderField((String) com.volcengine.mobsecBiz.matrix.pgla.a(0x1000001, 0, 0L, "", new byte[]{}));
                }
                // On failure the span ends with stopDetailed instead of stop, using whatever
                // header value the connection can still report.
                span.stopDetailed(headerField, code);
                ret = null;

                closeQuietly(in);
                closeQuietly(wr);
                if (connection != null) {
                    try {
                        connection.disconnect();
                    } catch (Exception e) {
                        com.volcengine.mobsecBiz.matrix.pgla.a(0x1000001, 0, 0L, "", new byte[]{53, 108, 73, 40, 3, 49, 102});
                    }
                }
                // Returns here so the success-path cleanup below does not run a second time.
                return new Object[]{String.valueOf(code), ret};
            }
        } catch (Throwable t) {
            closeQuietly(in);
            closeQuietly(wr);
            if (connection != null) {
                try {
                    connection.disconnect();
                } catch (Exception e) {
                    com.volcengine.mobsecBiz.matrix.pgla.a(0x1000001, 0, 0L, "", new byte[]{96, 63, 72, 126, 14, 63, 51});
                }
            }
            throw t;
        }

        // Reached only when no exception occurred, so the connection was opened and is non-null.
        closeQuietly(in);
        closeQuietly(wr);
        try {
            connection.disconnect();
        } catch (Exception e) {
            com.volcengine.mobsecBiz.matrix.pgla.a(0x1000001, 0, 0L, "", new byte[]{102, 56, 72, 42, 3, 98, 53});
        }
        return new Object[]{String.valueOf(code), ret};
    }

    @Override
    public final Object[] post(String url, byte[] post, String headerArg, String headerValue) {
        com.volcengine.mobsecBiz.matrix.pgla.a(0x1000001, 0, 0L, "", new byte[]{17, 45, 82, 87, 9, 40, 24, 3, 119, 119, 1, 56, 72, 70, 2, 49, 112, 2, 113, 107, 98, 121, 12, 14, 76});
        // POST with a body; the result holds the code string followed by the response bytes.
        return request(url, post, headerArg, headerValue, null, true);
    }

    @Override
    public final Object[] get(String url, String headerArg, String headerValue) {
        // GET with no body; a null fileName keeps the response in memory.
        return request(url, null, headerArg, headerValue, null, false);
    }

    @Override
    public final Object[] download(String url, String fileName, String headerValue) {
        // headerArg is null, so only headerValue is sent; the 200 body goes to fileName and the
        // returned bytes are null.
        return request(url, null, null, headerValue, fileName, false);
    }

}
