package app.net.probe;

import java.io.Closeable;

/**
 * The probe's HTTP calls. Each returns {status code as a string, body bytes or null}.
 */
public abstract class HttpClientBase {

    public abstract Object[] post(String url, byte[] post, String headerArg, String headerValue);

    public abstract Object[] get(String url, String headerArg, String headerValue);

    // The body goes to fileName, so the bytes slot stays null.
    public abstract Object[] download(String url, String fileName, String headerValue);

    protected static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Exception ignored) {
        }
    }
}
