/*
 * Mutable outcome that ShowThrottle caches per AdInfo key: state holds the threshold poll time,
 * sequence the double-check flag, renderFlag 1 or 0, and closed is set by markFinished.
 */
package com.lorradex.adshow;

import com.lorradex.meta.ClassMeta;

@ClassMeta({0, 1, 1070, 26})
public final class ShowResult {

    public static ShowResult empty() {
        return withClosed(0);
    }

    // -1 in state and sequence means no enabled threshold.
    public static ShowResult withClosed(int closed) {
        return new ShowResult(-1, -1, 0, closed);
    }

    public int state;
    public int sequence;
    public int renderFlag;
    public int closed;


    public ShowResult(int state, int sequence, int renderFlag) {
        this(state, sequence, renderFlag, 0);
    }

    public ShowResult(int state, int sequence, int renderFlag, int closed) {
        this.state = state;
        this.sequence = sequence;
        this.renderFlag = renderFlag;
        this.closed = closed;
    }

    public int getState() {
        return state;
    }

    public int getSequence() {
        return sequence;
    }

    public int getRenderFlag() {
        return renderFlag;
    }

    public int getClosed() {
        return closed;
    }

    /**
     * Sets the closed flag.
     */
    public void markClosed() {
        this.closed = 1;
    }

    // closed is left untouched, so a closed mark survives updateResult.
    public void update(int state, int sequence, int renderFlag) {
        this.state = state;
        this.sequence = sequence;
        this.renderFlag = renderFlag;
    }
}
