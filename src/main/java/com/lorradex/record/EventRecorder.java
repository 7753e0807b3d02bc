package com.lorradex.record;

/**
 * The schedulers' record: the type of the last recorded event and the last explicit and
 * ambiguous times, in epoch milliseconds.
 */
public class EventRecorder {

    private static final EventRecorder INSTANCE = new EventRecorder();

    public volatile int type = -1;
    public volatile long explicitTime;
    public volatile long ambiguousTime;

    public static EventRecorder getInstance() {
        return INSTANCE;
    }

    public void setType(int type) {
        this.type = type;
    }

    // A time of 0 carries nothing and leaves the recorded one as it was.
    public synchronized void setTimes(long explicitTime, long ambiguousTime) {
        if (explicitTime > 0) {
            this.explicitTime = explicitTime;
        }
        if (ambiguousTime > 0) {
            this.ambiguousTime = ambiguousTime;
        }
    }

    public long getExplicitTime() {
        return explicitTime;
    }

    public long getAmbiguousTime() {
        return ambiguousTime;
    }
}
