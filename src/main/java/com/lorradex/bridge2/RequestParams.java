/*
 * Per-load values: URL, tag, priority, retry count and an int-keyed options map.
 */
package com.lorradex.bridge2;

import android.util.SparseArray;

/**
 * 图片加载任务信息接口，封装加载请求参数信息。
 */
public interface RequestParams {
    String getUrl();

    String getTag();

    int getPriority();

    int getRetryCount();

    SparseArray<Object> getOptions();
}
