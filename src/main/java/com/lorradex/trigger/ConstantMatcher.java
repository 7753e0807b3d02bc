/*
 * Matches every non-null event under the name given at construction, ignoring event data and
 * condition.
 */
package com.lorradex.trigger;

import com.lorradex.meta.ClassMeta;
import com.lorradex.rule.Triggers.TriggerEvent;

import java.util.Map;

/**
 * 常量匹配器——不看事件数据，事件非空即返回 true。
 *
 * <p>注册表中未知名称时使用的默认匹配器。
 */
@ClassMeta(values = {0, 1, 298, 26})
public class ConstantMatcher implements TriggerCondition {

    // May be null, as in TriggerRegistry.DEFAULT_MATCHER, which is returned by lookup rather than
    // stored in the map.
    public final String name;

    public ConstantMatcher(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public boolean matches(TriggerEvent event, Map<String, Object> config) {
        return event != null;
    }
}
