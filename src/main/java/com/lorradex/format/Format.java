package com.lorradex.format;

/**
 * The ad format a request asks for, by the slot type codes the SDK uses elsewhere (ConfigCache:
 * 1 banner, 3 splash, 5 feed, 7 reward, 8 full screen, 9 draw).
 */
public enum Format {
    UNKNOWN(0),
    BANNER(1),
    SPLASH(3),
    FEED(5),
    REWARD(7),
    FULL_SCREEN(8),
    DRAW(9);

    public final int value;

    Format(int value) {
        this.value = value;
    }

    // A code with no format gives UNKNOWN, never null.
    public static Format fromValue(int value) {
        for (Format format : values()) {
            if (format.value == value) {
                return format;
            }
        }
        return UNKNOWN;
    }
}
