package com.lorradex.ads2;

import android.content.Context;

import com.lorradex.ad.AdInfo;
import com.lorradex.ad.AdServerClient;
import com.lorradex.display.ShowPolicy;
import com.lorradex.executor.TaskExecutor;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Preloads the ads of one slot so a later show need not wait for the ad server. The preloaded ads
 * are kept until a refresh replaces them; an ad the show policy blocks (expired) is dropped.
 */
public class Preloader {
    // How long a preload run on a worker may keep its caller waiting.
    public static final long WAIT_MS = 5000L;

    public final String rit;
    public final int adType;
    public final int count;
    public final List<AdInfo> ads = new CopyOnWriteArrayList<>();

    public Preloader(String rit, int adType, int count) {
        this.rit = rit;
        this.adType = adType;
        this.count = count;
    }

    /**
     * Told how a preload ended: the ads kept for the slot (cached when they were kept from an
     * earlier preload and no request was made), or the failure's code and message.
     */
    public interface Callback {
        void onPreloaded(List<AdInfo> ads, boolean cached);

        void onFailed(int code, String message);
    }

    /**
     * Preloads the slot's ads. Without refresh, showable ads kept from an earlier preload answer
     * at once; otherwise the ad server is asked and its ads replace the kept ones. onWorker runs
     * the preload as a PreloadTask on the task pool and waits for it up to WAIT_MS (the callback
     * then comes from the worker); otherwise it runs on the calling thread, which must not be the
     * main thread.
     */
    public static void preload(Preloader preloader, Context context, Callback callback, boolean onWorker, boolean refresh) {
        if (preloader == null) {
            return;
        }
        if (onWorker) {
            CountDownLatch latch = new CountDownLatch(1);
            TaskExecutor.execute(new PreloadTask(preloader, "preload_" + preloader.rit, context, callback, refresh, latch));
            try {
                latch.await(WAIT_MS, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            return;
        }
        if (!refresh) {
            List<AdInfo> kept = preloader.showable();
            if (!kept.isEmpty()) {
                if (callback != null) {
                    callback.onPreloaded(kept, true);
                }
                return;
            }
        }
        AdServerClient.Result answer = AdServerClient.fetch(preloader.rit, preloader.adType, preloader.count, 0);
        if (!answer.isSuccess()) {
            if (callback != null) {
                callback.onFailed(answer.code != 0 ? answer.code : AdServerClient.CODE_NET_ERROR, answer.message);
            }
            return;
        }
        for (AdInfo ad : answer.ads) {
            ad.cached = true;
        }
        preloader.ads.clear();
        preloader.ads.addAll(answer.ads);
        if (callback != null) {
            callback.onPreloaded(preloader.showable(), false);
        }
    }

    private List<AdInfo> showable() {
        List<AdInfo> result = new ArrayList<>();
        for (AdInfo ad : ads) {
            if (ShowPolicy.getInstance().getShowState(ad) == ShowPolicy.STATE_EXPIRED) {
                ads.remove(ad);
            } else {
                result.add(ad);
            }
        }
        return result;
    }
}
