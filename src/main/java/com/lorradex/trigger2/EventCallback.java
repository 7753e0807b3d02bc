package com.lorradex.trigger2;

import android.view.MotionEvent;

/**
 * 页面对点击的回调：点击触发器识别到一次点击时通知页面。
 */
public interface EventCallback {

    /**
     * @param name  触发器名称
     * @param event 完成点击的触摸事件
     */
    void onEvent(String name, MotionEvent event);
}
