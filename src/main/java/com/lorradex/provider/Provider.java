package com.lorradex.provider;

import android.content.Context;
import android.view.View;

import com.lorradex.ad.SessionMeta;

/**
 * Makes the content view of a page for the item it shows. The item may be null.
 */
public interface Provider {
    View createView(Context context, SessionMeta item);
}
