package com.lorradex.trigger2;

import java.util.Map;

/**
 * 事件识别方（手势、定时器、下载状态）识别到事件时的回调。
 */
public interface Callback {

    /**
     * 事件发生
     */
    void onTrigger();

    /**
     * 事件发生并带回数据
     */
    void onResult(Map<String, Object> data);
}
