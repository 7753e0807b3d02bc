package com.lorradex.trigger;

import com.lorradex.rule.Triggers.TriggerEvent;

import java.util.Map;

/**
 * 触发条件：按名称登记在 TriggerRegistry 中，判断一次事件是否满足触发器配置的过滤条件。
 */
public interface TriggerCondition {

    /**
     * 匹配器名称，与触发器的事件名相同；返回 null 的匹配器不会被登记。
     */
    String getName();

    /**
     * @param event     触发器，其 data 为配置的过滤条件
     * @param condition 本次事件携带的实际值
     * @return 是否满足
     */
    boolean matches(TriggerEvent event, Map<String, Object> condition);
}
