/*
 * Keeps the Context it is given and adds no behavior to AdManager.
 */
package com.lorradex.mw;

import android.content.Context;

public class AdManagerImpl implements AdManager {
    private final Context context;

    public AdManagerImpl(Context context) {
        this.context = context;
    }
}
