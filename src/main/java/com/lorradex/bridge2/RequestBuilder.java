/*
 * Fluent builder for one image request. Each setter returns a RequestBuilder for chaining, and
 * submit or into ends the chain with an ImageOptions result.
 */
package com.lorradex.bridge2;

import android.graphics.Bitmap;
import android.widget.ImageView;

import java.util.concurrent.ExecutorService;

public interface RequestBuilder {
    RequestBuilder setUrl(String url);

    RequestBuilder setTag(String tag);

    RequestBuilder setCacheInfo(CacheInfo cacheInfo);

    RequestBuilder setName(String name);

    RequestBuilder setScaleType(android.widget.ImageView.ScaleType scaleType);

    RequestBuilder setConfig(Bitmap.Config config);

    RequestBuilder setWidth(int width);

    RequestBuilder setHeight(int height);

    RequestBuilder setRotation(int degrees);

    /**
     * Takes a LoadRequest, which the bridge carries as a LoadRequestProxy.
     */
    RequestBuilder setTransform(LoadRequest request);

    RequestBuilder setFadeIn(boolean enabled);

    RequestBuilder setCacheable(boolean cacheable);

    RequestBuilder setExecutor(ExecutorService executor);

    /**
     * The error handler is typed as a BitmapTransformer.
     */
    RequestBuilder setErrorHandler(BitmapTransformer handler);

    RequestBuilder setRetryCount(int count);

    RequestBuilder setPriority(int priority);

    RequestBuilder setNoCache(boolean enabled);

    RequestBuilder setListener(Listener listener);

    RequestBuilder setDebug(boolean enabled);

    ImageOptions submit(ResultCallback callback);

    /**
     * Same as the one-argument submit, plus a timeout in milliseconds.
     */
    ImageOptions submit(ResultCallback callback, int timeoutMs);

    /**
     * Targets an ImageView directly instead of a callback.
     */
    ImageOptions into(ImageView view);
}
