package com.lorradex.adtype1;

import com.lorradex.cache2.LoaderHolder;
import com.lorradex.loader.AdLoader;

/**
 * The loader of ad type 1.
 */
public class AdType1Loader extends AdLoader {
    public AdType1Loader(LoaderHolder holder) {
        super(holder, 1);
    }
}
