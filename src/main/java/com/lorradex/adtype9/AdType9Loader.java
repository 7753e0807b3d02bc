package com.lorradex.adtype9;

import com.lorradex.cache2.LoaderHolder;
import com.lorradex.loader.AdLoader;

/**
 * The loader of ad type 9.
 */
public class AdType9Loader extends AdLoader {
    public AdType9Loader(LoaderHolder holder) {
        super(holder, 9);
    }
}
