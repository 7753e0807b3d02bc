/*
 * Defines the engine that can take over trigger events. A trigger asks checkCondition by name and
 * alias, then hands the event to executeEvent or scheduleEvent. The engine later calls the
 * CompletionCallback, optionally with runtime params, so the trigger's own actions run. The
 * remaining methods push progress, flags, text and timer commands to one trigger instance's
 * engine-side state.
 */
package com.lorradex.trigger2;

import java.util.Map;

/**
 * 脚本引擎：接管部分触发器的执行。由页面的 ParamsEnricher 提供；没有时触发器全部在本地执行。
 * <p>
 * 引擎里的定时器以 (pageId, name, id) 定位，id 为触发器实例的 hashCode。
 */
public interface ScriptEngine {

    /**
     * @return 该事件是否由引擎接管
     */
    boolean checkCondition(String name, String alias);

    /**
     * 执行一次事件，完成后经 callback 执行触发器的动作
     *
     * @return 事件是否被消费
     */
    boolean executeEvent(String pageId, String name, int id, Map<String, Object> actionParams,
                         Map<String, Object> contextParams, CompletionCallback callback);

    /**
     * 调度一个事件，由引擎决定何时完成
     */
    void scheduleEvent(String pageId, String name, String alias, Object[] args, CompletionCallback callback);

    void setProgress(String pageId, String name, int id, int progress);

    void setFlag(String pageId, String name, int id, boolean flag);

    void setText(String pageId, String name, int id, String text);

    void stopTimer(String pageId, String name, int id, String key);

    void clearTimer(String pageId, String name, int id, String key);

    void pauseTimer(String pageId, String name, int id, String key);
}
