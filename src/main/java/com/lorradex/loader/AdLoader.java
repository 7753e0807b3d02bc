package com.lorradex.loader;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.lorradex.ad.AdInfo;
import com.lorradex.ad.AdServerClient;
import com.lorradex.bridge4.ThreadDispatcher;
import com.lorradex.cache2.LoadListener;
import com.lorradex.cache2.LoadResult;
import com.lorradex.cache2.LoaderHolder;
import com.lorradex.service.ServiceLocator;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the ads of one ad type from the ad server. A load runs on the background pool and its
 * listener hears on the main thread: the ads the holder may show (an ad the show policy blocks is
 * dropped), each with its load start time, or the failure's code (the server's, or negative for no
 * URL or a failed request; AdServerClient) when none is left.
 */
public class AdLoader {
    public final LoaderHolder holder;
    public final int type;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    public AdLoader(LoaderHolder holder, int type) {
        this.holder = holder;
        this.type = type;
    }

    public void load(final String rit, final int count, final int timeoutMs, final LoadListener listener) {
        ThreadDispatcher dispatcher = ServiceLocator.get("thread_service");
        dispatcher.getBackgroundExecutor().execute(() -> {
            final List<AdInfo> ads = new ArrayList<>();
            final int code = fetch(rit, count, timeoutMs, ads);
            mainHandler.post(() -> {
                if (listener == null) {
                    return;
                }
                if (ads.isEmpty()) {
                    listener.onFailed(code);
                } else {
                    listener.onLoaded(new LoadResult(rit, ads, false));
                }
            });
        });
    }

    // Blocking: fills ads with the showable ads of one server answer and returns the answer's
    // code (or AdServerClient.CODE_NET_ERROR for an answer with no showable ad).
    protected int fetch(String rit, int count, int timeoutMs, List<AdInfo> ads) {
        long start = SystemClock.elapsedRealtime();
        AdServerClient.Result answer = AdServerClient.fetch(rit, type, count, timeoutMs);
        for (AdInfo ad : answer.ads) {
            ad.loadStartTime = start;
            if (holder == null || holder.canShow(ad)) {
                ads.add(ad);
            }
        }
        return answer.code != 0 ? answer.code : (ads.isEmpty() ? AdServerClient.CODE_NET_ERROR : 0);
    }
}
