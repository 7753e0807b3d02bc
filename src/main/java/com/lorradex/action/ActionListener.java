package com.lorradex.action;

import com.lorradex.trigger2.Callback;

import java.util.Map;

/**
 * 事件的识别方：手势、定时器、下载状态等。先由 acceptsScenario 认领名称，再由 handle 处理一次事件。
 */
public interface ActionListener {

    /**
     * @param scenario 事件或动作的名称
     * @return 是否由本识别方处理
     */
    boolean acceptsScenario(String scenario);

    /**
     * @param target     发起方所在的页面
     * @param scenario   事件或动作的名称
     * @param instanceId 发起方实例（触发器或动作）的标识；与 target 一起确定状态
     * @param params     配置参数
     * @param eventArgs  本次事件的上下文：args（触发参数，首个为 MotionEvent）、view、lastEventInView、
     *                   viewAttachTime、eventMonitor（发起的触发器）
     * @param callback   识别到事件时回调
     * @return 事件是否被消费
     */
    boolean handle(String target, String scenario, int instanceId, Map<String, Object> params,
                   Map<String, Object> eventArgs, Callback callback);
}
