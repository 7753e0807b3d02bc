package com.lorradex.adtype5;

import com.lorradex.cache2.LoaderHolder;
import com.lorradex.loader.AdLoader;

/**
 * The loader of ad type 5.
 */
public class AdType5Loader extends AdLoader {
    public AdType5Loader(LoaderHolder holder) {
        super(holder, 5);
    }
}
