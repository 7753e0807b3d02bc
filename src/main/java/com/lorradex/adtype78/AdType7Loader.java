package com.lorradex.adtype78;

import com.lorradex.cache2.LoaderHolder;
import com.lorradex.loader.AdLoader;

/**
 * The loader of ad type 7.
 */
public class AdType7Loader extends AdLoader {
    public AdType7Loader(LoaderHolder holder) {
        super(holder, 7);
    }
}
