package com.lorradex.yq;

/**
 * The display state a frame measurement was taken under.
 */
public final class DeviceState {
    // Frames per second of the default display.
    public final float refreshRate;

    public DeviceState(float refreshRate) {
        this.refreshRate = refreshRate;
    }

    public float getRefreshRate() {
        return refreshRate;
    }

    // One vsync interval in milliseconds; 60 Hz gives 16.67.
    public float getFrameIntervalMs() {
        return 1000f / refreshRate;
    }
}
