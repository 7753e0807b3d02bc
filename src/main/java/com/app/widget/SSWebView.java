package com.app.widget;

import android.content.Context;
import android.webkit.WebView;

/**
 * The WebView that ad pages and their bridge sessions run in.
 */
public class SSWebView extends WebView {

    public SSWebView(Context context) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
    }
}
