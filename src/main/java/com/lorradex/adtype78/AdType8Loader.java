package com.lorradex.adtype78;

import com.lorradex.cache2.LoaderHolder;
import com.lorradex.loader.AdLoader;

/**
 * The loader of ad type 8.
 */
public class AdType8Loader extends AdLoader {
    public AdType8Loader(LoaderHolder holder) {
        super(holder, 8);
    }
}
