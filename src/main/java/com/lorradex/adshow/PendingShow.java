/*
 * Immutable pair of flags for one queued show request, later passed unchanged to the host's
 * onShowDone.
 */
package com.lorradex.adshow;

import com.lorradex.meta.ClassMeta;

@ClassMeta({0, 1, 1070, 13})
public final class PendingShow {
    public final boolean skipThreshold;
    public final boolean force;


    public PendingShow(boolean skipThreshold, boolean force) {
        this.skipThreshold = skipThreshold;
        this.force = force;
    }

    public boolean getSkipThreshold() {
        return skipThreshold;
    }

    public boolean isForce() {
        return force;
    }
}
