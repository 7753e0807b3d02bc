package com.lorradex.core;

import com.lorradex.hls.Logger;

/**
 * An ad slot request as its Builder made it: the slot id (rit), the slot type, the milliseconds
 * the load may take (negative fails the load at once) and the reporter told when the ad is
 * loaded. Without a reporter of its own the request logs the load time.
 */
public class AdSlotRequest {
    public final String rit;
    public final int adType;
    public final int timeout;
    public final Reporter reporter;
    // SystemClock.elapsedRealtime() when the request was built.
    public final long createdAt = android.os.SystemClock.elapsedRealtime();

    public AdSlotRequest(Builder builder) {
        this.rit = builder.rit;
        this.adType = builder.adType;
        this.timeout = builder.timeout;
        this.reporter = builder.reporter != null ? builder.reporter : new Reporter() {
            @Override
            public void onLoaded() {
                Logger.debugWithTag("AdSlot", "loaded " + rit + " in "
                        + (android.os.SystemClock.elapsedRealtime() - createdAt) + " ms");
            }
        };
    }

    public String getRit() {
        return rit;
    }

    public int getAdType() {
        return adType;
    }

    public int getTimeout() {
        return timeout;
    }

    public Reporter getReporter() {
        return reporter;
    }

    /**
     * Told when the requested ad has been loaded and rendered.
     */
    public interface Reporter {
        void onLoaded();
    }

    public static class Builder {
        public String rit;
        public int adType;
        public int timeout = 3000;
        public Reporter reporter;

        public Builder setRit(String rit) {
            this.rit = rit;
            return this;
        }

        public Builder setAdType(int adType) {
            this.adType = adType;
            return this;
        }

        public Builder setTimeout(int timeout) {
            this.timeout = timeout;
            return this;
        }

        public AdSlotRequest create() {
            return new AdSlotRequest(this);
        }
    }
}
