/*
 * Declares the two outcomes of a load: a LoadResult or a failure code.
 */
package com.lorradex.cache2;

public interface LoadListener {
    void onLoaded(LoadResult result);

    void onFailed(int code);
}
