package com.lorradex.strategy;

/**
 * How the loads of one ad type are queued; this base is the default, one load after another in
 * request order. cache2.LoaderHolder picks the strategy from the type's config.
 */
public class LoadStrategy {
    public final int type;

    public LoadStrategy(int type) {
        this.type = type;
    }
}
