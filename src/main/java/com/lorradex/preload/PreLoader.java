package com.lorradex.preload;

import com.lorradex.ad.AdInfo;
import com.lorradex.bridge4.ThreadDispatcher;
import com.lorradex.cache2.LoadListener;
import com.lorradex.cache2.LoadResult;
import com.lorradex.cache2.LoaderHolder;
import com.lorradex.loader.AdLoader;
import com.lorradex.service.ServiceLocator;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A loader that keeps a batch of ads ahead for each slot. A load is served from that batch when
 * it has ads the holder may still show (marked cached); otherwise from the server, as AdLoader
 * does. Either way the next batch is then fetched into the cache.
 */
public class PreLoader extends AdLoader {
    public final Map<String, List<AdInfo>> cache = new ConcurrentHashMap<>();

    public PreLoader(LoaderHolder holder, int type) {
        super(holder, type);
    }

    @Override
    public void load(final String rit, final int count, final int timeoutMs, final LoadListener listener) {
        final List<AdInfo> cachedAds = take(rit, count);
        if (cachedAds.isEmpty()) {
            super.load(rit, count, timeoutMs, listener);
        } else {
            mainHandler.post(() -> {
                if (listener != null) {
                    listener.onLoaded(new LoadResult(rit, cachedAds, true));
                }
            });
        }
        ThreadDispatcher dispatcher = ServiceLocator.get("thread_service");
        dispatcher.getBackgroundExecutor().execute(() -> {
            List<AdInfo> ads = new ArrayList<>();
            fetch(rit, count, timeoutMs, ads);
            for (AdInfo ad : ads) {
                ad.cached = true;
            }
            if (!ads.isEmpty()) {
                List<AdInfo> batch = cache.computeIfAbsent(rit, k -> new ArrayList<AdInfo>());
                synchronized (batch) {
                    batch.addAll(ads);
                }
            }
        });
    }

    // Takes up to count cached ads of the slot that may still be shown; the others are dropped.
    private List<AdInfo> take(String rit, int count) {
        List<AdInfo> taken = new ArrayList<>();
        List<AdInfo> batch = rit != null ? cache.get(rit) : null;
        if (batch == null) {
            return taken;
        }
        synchronized (batch) {
            while (!batch.isEmpty() && taken.size() < count) {
                AdInfo ad = batch.remove(0);
                if (holder == null || holder.canShow(ad)) {
                    taken.add(ad);
                }
            }
        }
        return taken;
    }
}
