package com.lorradex.adtype6;

import com.lorradex.cache2.LoaderHolder;
import com.lorradex.loader.AdLoader;

/**
 * The loader of ad type 6.
 */
public class AdType6Loader extends AdLoader {
    public AdType6Loader(LoaderHolder holder) {
        super(holder, 6);
    }
}
