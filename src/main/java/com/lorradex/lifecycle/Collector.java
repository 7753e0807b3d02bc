/*
 * Broadcast receiver that forwards a non-empty EMBED_K_DATA string array to Reporter.report and
 * otherwise logs a null throwable.
 */
package com.lorradex.lifecycle;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lorradex.meta.ClassMeta;
import com.lorradex.report.Reporter;
import com.lorradex.hls.Logger;

@ClassMeta({0, 1, 1085, 1597})
public class Collector extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String[] data;
        if ((data = intent.getStringArrayExtra("EMBED_K_DATA")) != null && data.length > 0) {
            Reporter.report(data);
        } else Logger.log((Throwable) null);
    }

}
