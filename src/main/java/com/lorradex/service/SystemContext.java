/*
 * Keeps one Context set by attachContext and derives the Application from it; both getters give
 * null until a Context is attached.
 */
package com.lorradex.service;

import android.app.Application;
import android.content.Context;

import com.lorradex.bridge4.AppContext;

/**
 * The "system_context" service: holds the Context that the host hands to SdkContext.init.
 */
public class SystemContext implements AppContext {
    private volatile Context context;

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public void attachContext(Context ctx) {
        this.context = ctx;
    }

    @Override
    public Application getApplication() {
        // Read once into a local, so a concurrent attachContext cannot change the value between
        // the null check and the cast.
        Context ctx = context;
        if (ctx == null) {
            return null;
        }
        // An Application is returned as it is; any other Context gives its application context,
        // cast to Application.
        return ctx instanceof Application ? (Application) ctx : (Application) ctx.getApplicationContext();
    }
}
