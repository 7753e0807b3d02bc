package com.lorradex.cache2;

import com.lorradex.ad.AdInfo;

/**
 * Load callbacks. onSuccess also carries the ad info and whether the data came from cache.
 */
public interface Callback<T> {
    /**
     * 加载成功回调。
     *
     * @param data    加载结果对象
     * @param isCache 是否来自缓存
     * @param adInfo  广告信息
     */
    void onSuccess(T data, boolean isCache, AdInfo adInfo);


    //加载结束
    void onComplete(T data);

    /**
     * 加载失败回调
     */
    void onError(int errorCode, String msg);

}
