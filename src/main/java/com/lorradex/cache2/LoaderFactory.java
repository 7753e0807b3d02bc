package com.lorradex.cache2;

import com.lorradex.strategy.LoadStrategy;

/**
 * Makes the load strategy of a type that has no config, or a mode without a strategy of its own.
 */
public final class LoaderFactory {
    private LoaderFactory() {
    }

    public static LoadStrategy createDefault(int type) {
        return new LoadStrategy(type);
    }
}
