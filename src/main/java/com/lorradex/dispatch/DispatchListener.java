/*
 * Callback contract for EventDispatcher in listener mode: intercepted data events, data-less
 * events, and completion.
 */
package com.lorradex.dispatch;

import android.util.SparseArray;

public interface DispatchListener {

    /**
     * 处理拦截的事件
     */
    void onIntercept(int code, final SparseArray<Object> source);

    /**
     * 处理无数据的事件
     */
    void onDeliver(int code, SparseArray<Object> source);

    void onDone();
}
