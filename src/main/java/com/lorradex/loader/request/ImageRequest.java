/*
 * Builds one image load from chained setters and runs it on a load thread. submit and into each
 * make an ImageTicket holding the source (url, else name) and the cache key (tag, else one built
 * from the source), then call load, which reports events to the listener and calls fill. fill
 * tries the decoded bitmap in LoadFactory's image cache, then the raw bytes in its byte cache,
 * then an HTTP download with retries. Downloaded bytes are decoded with sampling, rotated and
 * transformed, and are kept in both caches when cacheable is set.
 */
package com.lorradex.loader.request;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import com.lorradex.bridge2.BitmapTransformer;
import com.lorradex.bridge2.ByteCache;
import com.lorradex.bridge2.CacheInfo;
import com.lorradex.bridge2.ImageCache;
import com.lorradex.bridge2.ImageOptions;
import com.lorradex.bridge2.Listener;
import com.lorradex.bridge2.LoadRequest;
import com.lorradex.bridge2.RequestBuilder;
import com.lorradex.bridge2.ResultCallback;
import com.lorradex.loader.LoadFactory;
import com.lorradex.util.CacheKeys;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;

/**
 * One image load: the bitmap cache first, then the byte cache, then the network; the bytes are
 * decoded, rotated and transformed, and both caches keep the result unless told otherwise.
 */
public class ImageRequest implements RequestBuilder {

    // Listener events, in the order a load reports them.
    public static final int EVENT_START = 1;
    /**
     * A load sends at most one of these: a bitmap hit ends the load at once, while a byte hit goes
     * on to decoding instead of EVENT_FETCH.
     */
    public static final int EVENT_CACHE_HIT = 2;
    public static final int EVENT_FETCH = 3;
    public static final int EVENT_DONE = 4;
    public static final int EVENT_FAILED = 5;

    /**
     * Stored in ImageResponse.errorCode; they are negative so they cannot be confused with the
     * HTTP status that fetch stores there for an answer other than 200.
     */
    public static final int ERROR_NO_URL = -1;
    public static final int ERROR_NETWORK = -2;
    public static final int ERROR_DECODE = -3;

    private static final int DEFAULT_TIMEOUT_MS = 10 * 1000;

    public final LoadFactory factory;
    public String url;
    public String tag;
    public String name;
    public CacheInfo cacheInfo;
    public ImageView.ScaleType scaleType;
    public Bitmap.Config config;
    public int width;
    public int height;
    public int rotation;
    public LoadRequest loadRequest;
    public boolean fadeIn;
    /**
     * Controls only writing: when false, neither cache stores the bytes or the bitmap of this
     * load, but both caches are still read.
     */
    public boolean cacheable = true;
    public ExecutorService executor;
    public BitmapTransformer transformer;
    public int retryCount;
    public int priority;
    /**
     * Controls only reading: both caches are skipped on lookup, yet a fresh result is still stored
     * when cacheable is set.
     */
    public boolean noCache;
    public Listener listener;
    public boolean debug;

    public ImageRequest(LoadFactory factory) {
        this.factory = factory;
    }

    @Override
    public RequestBuilder setUrl(String url) {
        this.url = url;
        return this;
    }

    @Override
    public RequestBuilder setTag(String tag) {
        this.tag = tag;
        return this;
    }

    @Override
    public RequestBuilder setCacheInfo(CacheInfo cacheInfo) {
        this.cacheInfo = cacheInfo;
        return this;
    }

    // Without a url the name is what gets loaded: TaskManager names a request after its url.
    @Override
    public RequestBuilder setName(String name) {
        this.name = name;
        return this;
    }

    @Override
    public RequestBuilder setScaleType(ImageView.ScaleType scaleType) {
        this.scaleType = scaleType;
        return this;
    }

    @Override
    public RequestBuilder setConfig(Bitmap.Config config) {
        this.config = config;
        return this;
    }

    @Override
    public RequestBuilder setWidth(int width) {
        this.width = width;
        return this;
    }

    @Override
    public RequestBuilder setHeight(int height) {
        this.height = height;
        return this;
    }

    @Override
    public RequestBuilder setRotation(int degrees) {
        this.rotation = degrees;
        return this;
    }

    @Override
    public RequestBuilder setTransform(LoadRequest request) {
        this.loadRequest = request;
        return this;
    }

    @Override
    public RequestBuilder setFadeIn(boolean enabled) {
        this.fadeIn = enabled;
        return this;
    }

    @Override
    public RequestBuilder setCacheable(boolean cacheable) {
        this.cacheable = cacheable;
        return this;
    }

    @Override
    public RequestBuilder setExecutor(ExecutorService executor) {
        this.executor = executor;
        return this;
    }

    @Override
    public RequestBuilder setErrorHandler(BitmapTransformer handler) {
        this.transformer = handler;
        return this;
    }

    @Override
    public RequestBuilder setRetryCount(int count) {
        this.retryCount = count;
        return this;
    }

    @Override
    public RequestBuilder setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    @Override
    public RequestBuilder setNoCache(boolean enabled) {
        this.noCache = enabled;
        return this;
    }

    @Override
    public RequestBuilder setListener(Listener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public RequestBuilder setDebug(boolean enabled) {
        this.debug = enabled;
        return this;
    }

    @Override
    public ImageOptions submit(ResultCallback callback) {
        return submit(callback, 0);
    }

    // The callback runs on the load thread. A timeout of 0 or less keeps the 10 s default.
    @Override
    public ImageOptions submit(final ResultCallback callback, final int timeoutMs) {
        // Only the source and the cache key are fixed here; width, rotation, transformer, noCache
        // and retryCount are read from the request when the load runs, so changing them after
        // submit still affects this load.
        final ImageTicket ticket = ticket();
        run(new Runnable() {
            @Override
            public void run() {
                ImageResponse response = load(ticket, timeoutMs);
                if (callback == null) {
                    return;
                }
                if (response.isSuccess()) {
                    callback.onResult(response);
                } else {
                    callback.onError(response.errorCode, "image load failed: " + response.url, null);
                }
            }
        });
        return ticket;
    }

    // The bitmap is set on the main thread; a failed load leaves the view as it was.
    @Override
    public ImageOptions into(final ImageView view) {
        final ImageTicket ticket = ticket();
        run(new Runnable() {
            @Override
            public void run() {
                // A timeout of 0 makes load use the 10 s default.
                final ImageResponse response = load(ticket, 0);
                if (!response.isSuccess() || view == null) {
                    return;
                }
                // The view is touched only on the main thread, never on the load thread.
                factory.environment.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (scaleType != null) {
                            view.setScaleType(scaleType);
                        }
                        view.setImageBitmap(response.getData());
                        if (fadeIn) {
                            // Starts fully transparent and fades in over 200 ms.
                            view.setAlpha(0f);
                            view.animate().alpha(1f).setDuration(200L).start();
                        }
                    }
                });
            }
        });
        return ticket;
    }

    private ImageTicket ticket() {
        String source = !TextUtils.isEmpty(url) ? url : name;
        // For example, setUrl("a") with no tag gives the key CacheKeys.build("a", null), while any
        // non-empty tag is used as the key as it stands.
        String key = !TextUtils.isEmpty(tag) ? tag : CacheKeys.build(source, null);
        return new ImageTicket(source, key, cacheable, width, height, scaleType, config);
    }

    // Without a tag, a sized, rotated or transformed bitmap is kept apart from the plain one.
    private String imageKey(ImageTicket ticket) {
        // Example: no tag, width 100, height 0, rotation 90 and no transformer give key +
        // "#100x0r90t0". With a tag, every variant shares the tag as its key. Because Java's %
        // keeps the sign, -90 and 270 give different keys.
        if (!TextUtils.isEmpty(tag)
                || (width <= 0 && height <= 0 && rotation % 360 == 0 && transformer == null)) {
            return ticket.tag;
        }
        return ticket.tag + "#" + width + "x" + height + "r" + (rotation % 360) + "t"
                + (transformer != null ? System.identityHashCode(transformer) : 0);
    }

    // A request's own executor runs it as given; the engine's pool orders queued loads by
    // priority.
    private void run(Runnable task) {
        // A given executor runs the task as is, so priority has no effect there.
        if (executor != null) {
            executor.execute(task);
        } else {
            factory.environment.executor.execute(new PrioritizedLoad(task, priority));
        }
    }

    public ImageResponse load(ImageTicket ticket, int timeoutMs) {
        // endTime is set in the finally block, so the duration is recorded even when fill throws.
        ImageResponse response = new ImageResponse(ticket.path, ticket.tag, SystemClock.uptimeMillis());
        notify(EVENT_START, ticket.tag);
        if (loadRequest != null) {
            // The ticket is registered with the LoadRequest for the whole load and is always
            // removed afterwards.
            loadRequest.addListener(ticket.tag, ticket);
        }
        try {
            fill(response, ticket, timeoutMs <= 0 ? DEFAULT_TIMEOUT_MS : timeoutMs);
        } finally {
            response.endTime = SystemClock.uptimeMillis();
            if (loadRequest != null) {
                loadRequest.removeListener(ticket.tag, ticket);
            }
        }
        if (debug) {
            Log.d("ImageRequest", ticket.path + " status " + response.statusCode + " error "
                    + response.errorCode + " in " + response.getDuration() + " ms");
        }
        // EVENT_DONE carries the result bitmap; EVENT_FAILED carries the tag.
        notify(response.isSuccess() ? EVENT_DONE : EVENT_FAILED, response.isSuccess() ? response.data : ticket.tag);
        return response;
    }

    private void fill(ImageResponse response, ImageTicket ticket, int timeoutMs) {
        // An empty source fails before any cache is opened.
        if (TextUtils.isEmpty(ticket.path)) {
            response.errorCode = ERROR_NO_URL;
            return;
        }
        // The caches are opened, and made if absent, even with noCache set, because the result may
        // still be stored in them.
        ImageCache images = factory.openImageCache(cacheInfo);
        ByteCache bytes = factory.openByteCache(cacheInfo);
        if (!noCache) {
            Bitmap cached = images.get(imageKey(ticket));
            if (cached != null) {
                notify(EVENT_CACHE_HIT, ticket.tag);
                response.rawResult = cached;
                response.data = cached;
                return;
            }
        }
        // Bytes are keyed by the tag alone, unlike bitmaps, so one download serves every size,
        // rotation and transform variant.
        byte[] data = noCache ? null : bytes.get(ticket.tag);
        if (data != null) {
            notify(EVENT_CACHE_HIT, ticket.tag);
        } else {
            notify(EVENT_FETCH, ticket.path);
            data = fetch(response, ticket.path, timeoutMs);
            if (data == null) {
                // Every try failed; errorCode keeps the code of the last try.
                return;
            }
            if (cacheable) {
                // Stored before decoding, so these bytes are kept even if the decode below fails.
                bytes.put(ticket.tag, data);
            }
        }
        Bitmap decoded = decode(data);
        if (decoded == null) {
            response.errorCode = ERROR_DECODE;
            return;
        }
        // rawResult keeps the decoded bitmap from before rotation and transform.
        response.rawResult = decoded;
        Bitmap result = rotate(decoded);
        if (transformer != null) {
            result = transformer.transform(result);
        }
        response.data = result;
        // A transformer that returns null leaves data null and stores nothing in the image cache.
        if (cacheable && result != null) {
            images.put(imageKey(ticket), result);
        }
    }

    // Up to retryCount more tries after the first; each failure leaves its code on the response.
    private byte[] fetch(ImageResponse response, String source, int timeoutMs) {
        // retryCount 2 gives attempts 0, 1 and 2, three tries in all; a negative count gives one
        // try. response.retryCount ends at the index of the last attempt made.
        for (int attempt = 0; attempt <= Math.max(0, retryCount); attempt++) {
            response.retryCount = attempt;
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(source).openConnection();
                connection.setConnectTimeout(timeoutMs);
                connection.setReadTimeout(timeoutMs);
                int code = connection.getResponseCode();
                response.statusCode = code;
                response.headers = headersOf(connection);
                // Any status other than 200 counts as a failed try and is kept as the errorCode
                // before the next try.
                if (code != HttpURLConnection.HTTP_OK) {
                    response.errorCode = code;
                    continue;
                }
                InputStream in = connection.getInputStream();
                try {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buffer = new byte[8192];
                    int count;
                    // Reading stops when read returns 0 or -1.
                    while ((count = in.read(buffer)) > 0) {
                        out.write(buffer, 0, count);
                    }
                    // Clears a code left by an earlier failed try, so a late success reads as
                    // success.
                    response.errorCode = 0;
                    return out.toByteArray();
                } finally {
                    in.close();
                }
            } catch (IOException e) {
                // Any IOException, including a malformed URL, is recorded as ERROR_NETWORK, and
                // the loop goes on to the next try.
                response.errorCode = ERROR_NETWORK;
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }
        return null;
    }

    private static Map<String, String> headersOf(HttpURLConnection connection) {
        Map<String, String> headers = new HashMap<String, String>();
        for (Map.Entry<String, List<String>> entry : connection.getHeaderFields().entrySet()) {
            // Only the first value of each header is kept; the entry with a null key, which
            // HttpURLConnection uses for the status line, is skipped.
            if (entry.getKey() != null && entry.getValue() != null && !entry.getValue().isEmpty()) {
                headers.put(entry.getKey(), entry.getValue().get(0));
            }
        }
        return headers;
    }

    // With a width or height set, the image is sampled down by powers of two while it stays at
    // least that large.
    private Bitmap decode(byte[] data) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        if (config != null) {
            options.inPreferredConfig = config;
        }
        if (width > 0 || height > 0) {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            // This pass reads only the image's size into bounds; no pixels are decoded.
            BitmapFactory.decodeByteArray(data, 0, data.length, bounds);
            int sample = 1;
            // Example: a 1000x800 image with width 200 and height 0 gives sample 2 (500 ≥ 200),
            // then 4 (250 ≥ 200), and stops at 8 (125 < 200), so it decodes 250 wide. The last two
            // tests stop the loop before either side would drop to 0.
            while ((width <= 0 || bounds.outWidth / (sample * 2) >= width)
                    && (height <= 0 || bounds.outHeight / (sample * 2) >= height)
                    && bounds.outWidth / (sample * 2) > 0 && bounds.outHeight / (sample * 2) > 0) {
                sample *= 2;
            }
            options.inSampleSize = sample;
        }
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }

    private Bitmap rotate(Bitmap bitmap) {
        // Any multiple of 360, including 0, returns the same bitmap.
        if (rotation % 360 == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(rotation);
        // Filtering smooths the rotated pixels; the result is a new bitmap, and rawResult still
        // holds the unrotated one.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    private void notify(int event, Object data) {
        if (listener != null) {
            // Runs on the thread that runs the load, not the main thread.
            listener.onEvent(event, data);
        }
    }

    /**
     * A queued load in the engine's pool; a higher priority runs first.
     */
    public static final class PrioritizedLoad implements Runnable, Comparable<PrioritizedLoad> {
        public final Runnable task;
        public final int priority;

        public PrioritizedLoad(Runnable task, int priority) {
            this.task = task;
            this.priority = priority;
        }

        @Override
        public void run() {
            task.run();
        }

        @Override
        public int compareTo(PrioritizedLoad other) {
            // The operands are reversed, so a higher priority compares as smaller and reaches the
            // head of the PriorityBlockingQueue first. Queued loads of equal priority have no set
            // order.
            return Integer.compare(other.priority, priority);
        }
    }
}
