package com.lorradex.image;

import android.graphics.Bitmap;

import com.lorradex.bridge2.LoadResponse;
import com.lorradex.bridge2.RequestBuilder;
import com.lorradex.bridge2.ResultCallback;
import com.lorradex.loader.LoadFactory;
import com.lorradex.loader.LoaderEnvironment;
import com.lorradex.loader.request.RequestFactory;

/**
 * Loads one image by url on the image engine: ImageLoader.load(url).setMode(m) then enqueue (the
 * callback runs on the main thread) or execute (it runs on the load thread).
 */
public final class ImageLoader {

    // MODE_NETWORK fetches every time and keeps nothing; any other mode reads and fills the
    // memory caches.
    public static final int MODE_NETWORK = 1;
    public static final int MODE_CACHE = 2;

    // All loads made here share one pair of caches.
    public static final LoadFactory FACTORY = new LoadFactory(LoaderEnvironment.current(), true);

    public final String url;
    public int mode = MODE_CACHE;

    private ImageLoader(String url) {
        this.url = url;
    }

    public static ImageLoader load(String url) {
        return new ImageLoader(url);
    }

    public ImageLoader setMode(int mode) {
        this.mode = mode;
        return this;
    }

    public void enqueue(final ResultCallback<Bitmap> callback) {
        request().submit(new ResultCallback<Bitmap>() {
            @Override
            public void onResult(final LoadResponse<Bitmap> response) {
                FACTORY.environment.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(response);
                    }
                });
            }

            @Override
            public void onError(final int code, final String message, final Throwable error) {
                FACTORY.environment.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError(code, message, error);
                    }
                });
            }
        });
    }

    public void execute(ResultCallback<Bitmap> callback) {
        request().submit(callback);
    }

    private RequestBuilder request() {
        boolean network = mode == MODE_NETWORK;
        return new RequestFactory(FACTORY).create(null).setUrl(url).setNoCache(network)
                .setCacheable(!network);
    }
}
