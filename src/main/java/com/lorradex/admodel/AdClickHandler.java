package com.lorradex.admodel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.lorradex.ad.AdSession;
import com.lorradex.components.AdComponents;
import com.lorradex.downloader.ITTInnerDownloadAdapter;

/**
 * Handles a click on a bound ad: a download ad starts its download, unless its config asks for
 * the landing page first; any other ad opens its landing page ("target_url") in a browser.
 * Returns whether the click did something.
 */
public class AdClickHandler {

    public boolean onClick(AdSession session, View view) {
        if (session == null || session.adInfo == null) {
            return false;
        }
        AdComponents components = session.getComponent(AdComponents.class);
        ITTInnerDownloadAdapter adapter = components.getDownloadAdapter();
        AdComponents.AdConfig config = components.getConfig();
        if (adapter != null && (config == null || !config.landingPageFirst)) {
            adapter.download();
            return true;
        }
        return openLandingPage(session.context, session.adInfo.getTargetUrl());
    }

    private boolean openLandingPage(Context context, String url) {
        if (context == null || TextUtils.isEmpty(url)) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
