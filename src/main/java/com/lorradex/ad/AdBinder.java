/*
 * Attaches click handling to an ad view. bind builds an AdSession for the ad's key and type, gives
 * its AdComponents a download adapter and the AdConfig read from the ad's extras, and then binds
 * the view with a new AdClickHandler. The download adapter is looked up in the ad's extras first
 * and created only when absent. It is then stored back there, so later binds of the same ad find
 * it. Only ads with interaction type 0x4 get an adapter, and its download lifecycle callbacks are
 * forwarded to DownloadEventTracker, tagged with the ad's package name.
 */
package com.lorradex.ad;

import android.content.Context;
import android.view.View;

import com.lorradex.adapter.AdapterFactory;
import com.lorradex.admodel.AdClickHandler;
import com.lorradex.ad.AdInfo;
import com.lorradex.callback2.SdkContext;
import com.lorradex.components.AdComponents;
import com.lorradex.downloader.AppDownloadListener;
import com.lorradex.downloader.ITTInnerDownloadAdapter;
import com.lorradex.extras.ExtrasRegistry;
import com.lorradex.appinfo.AdIdentity;
import com.lorradex.meta.ClassMeta;
import com.lorradex.tracking.DownloadEventTracker;

/**
 * 广告绑定入口，以 AdSession 为核心协调各组件
 */
@ClassMeta(value = {0, 1, 1333, 19})
public class AdBinder {



    /**
     * 绑定入口（点击监听器）
     */
    public static void bind(View view, AdInfo adInfo, Context context) {
        // A null ad makes the whole call do nothing.
        if (adInfo != null) {
            if (context == null) {
                // A missing context falls back to the SDK-wide context from SdkContext before the
                // session and adapter are built.
                context = SdkContext.getContext();
            }
            String key = AdIdentity.getKey(adInfo);
            // The type is derived from the key, not read from the ad itself.
            int type = AdIdentity.getType(key);
            AdSession session = new AdSession(context, adInfo, key, type);
            ITTInnerDownloadAdapter adapter = getOrCreateAdapter(adInfo, context, key);
            // Ads that get no adapter, such as any type other than 0x4, leave the component
            // without a download adapter.
            if (adapter != null) {
                session.getComponent(AdComponents.class).setDownloadAdapter(adapter);
            }
            AdComponents.AdConfig config = ExtrasRegistry.get(adInfo.getExtras(), AdComponents.AdConfig.class);
            session.getComponent(AdComponents.class).setConfig(config);
            // Binding happens last, after the adapter and config are set on the session's
            // components.
            session.bind(view, new AdClickHandler());
        }
    }

    private static ITTInnerDownloadAdapter getOrCreateAdapter(AdInfo adInfo, Context context, String key) {
        ITTInnerDownloadAdapter adapter = null;
        if (adInfo != null) {
            // Reuses an adapter that an earlier bind stored in the ad's extras.
            adapter = ExtrasRegistry.get(adInfo.getExtras(), ITTInnerDownloadAdapter.class);
            if (adapter != null) {
                adInfo.getExtras();
            }
            if (adapter == null) {
                adapter = createAdapter(adInfo, context, key);
                // Stores the new adapter in the extras so that the next bind of this ad can reuse
                // it instead of creating another.
                ExtrasRegistry.put(adInfo.getExtras(), adapter, ITTInnerDownloadAdapter.class);
                adInfo.getExtras();
            }
        }
        return adapter;
    }

    private static ITTInnerDownloadAdapter createAdapter(AdInfo adInfo, Context context, String key) {
        // Only interaction type 0x4 gets a download adapter; any other type returns null.
        if (adInfo.getInteractionType() == 0x4) {
            ITTInnerDownloadAdapter adapter = AdapterFactory.create(context, adInfo, key);
            // The package name is read once here and captured by the listener, so each tracked
            // event carries it.
            String packageName = adInfo.getPackageName();
            adapter.addAppDownloadListener(new AppDownloadListener() {
                @Override
                public void onIdle() {
                    DownloadEventTracker.onIdle(packageName);
                }

                @Override
                public void onDownloadActive(long downloadCurrentSize, long downloadTotalSize, String mimeType, String resourceName) {
                    // Active, paused and failed events pass on the current and total sizes and
                    // drop the MIME type and resource name.
                    DownloadEventTracker.onActive(packageName, downloadCurrentSize, downloadTotalSize);
                }

                @Override
                public void onDownloadPaused(long downloadCurrentSize, long downloadTotalSize, String mimeType, String resourceName) {
                    DownloadEventTracker.onPaused(packageName, downloadCurrentSize, downloadTotalSize);
                }

                @Override
                public void onDownloadFailed(long downloadCurrentSize, long downloadTotalSize, String mimeType, String resourceName) {
                    DownloadEventTracker.onFailed(packageName, downloadCurrentSize, downloadTotalSize);
                }

                @Override
                public void onDownloadFinished(long downloadTotalSize, String mimeType, String resourceName) {
                    DownloadEventTracker.onFinished(packageName);
                }

                @Override
                public void onInstalled(String mimeType, String resourceName) {
                    DownloadEventTracker.onInstalled(packageName);
                }
            });
            // The listener is registered before init runs.
            adapter.init();
            return adapter;
        }
        return null;
    }
}
