package com.lorradex.rule;

import java.util.Map;

/**
 * 触发规则用到的类型。
 */
public final class Triggers {

    private Triggers() {
    }

    /**
     * 交给 TriggerCondition 匹配的一方：带着配置好的过滤数据的触发器。
     */
    public interface TriggerEvent {

        /**
         * @return 配置的过滤数据，可能为 null
         */
        Map<String, Object> getData();
    }
}
