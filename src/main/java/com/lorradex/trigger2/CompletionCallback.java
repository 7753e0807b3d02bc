/*
 * Lets ScriptEngine signal that an event finished, with or without runtime parameters, so the
 * trigger's actions run.
 */
package com.lorradex.trigger2;

import java.util.Map;

/**
 * ScriptEngine 执行完一个事件后的回调：触发器的动作随之执行。
 */
public interface CompletionCallback {

    void onComplete();

    /**
     * @param params 脚本产生的运行时参数，用于解析动作参数中的模板
     */
    void onComplete(Map<String, Object> params);
}
