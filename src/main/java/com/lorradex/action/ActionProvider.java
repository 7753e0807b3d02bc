package com.lorradex.action;

/**
 * 为发起方保留状态（按下位置、计时）的识别方，可按实例或按页面撤销。
 */
public interface ActionProvider {

    /**
     * 撤销一个实例的状态及其未到期的计时
     */
    void cancel(String target, int instanceId);

    /**
     * 撤销一个页面下所有实例的状态
     */
    void cancelByPrefix(String target);
}
