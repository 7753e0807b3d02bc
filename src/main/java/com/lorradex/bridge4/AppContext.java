/*
 * Contract for supplying an Android Context, setting it, and giving access to the Application.
 */
package com.lorradex.bridge4;

import android.app.Application;
import android.content.Context;

public interface AppContext {

    Context getContext();

    void attachContext(Context ctx);

    Application getApplication();
}
