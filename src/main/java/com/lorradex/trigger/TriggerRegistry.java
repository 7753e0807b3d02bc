/*
 * Maps matcher names to TriggerCondition instances, filled with the built-in matchers at
 * construction. Lookup falls back to a shared ConstantMatcher, so getMatcher never returns null
 * and an unknown name matches every non-null event. Both methods synchronize on the registry
 * instance.
 */
package com.lorradex.trigger;

import com.lorradex.meta.ClassMeta;

import java.util.HashMap;
import java.util.Map;

/**
 * 触发条件匹配器注册表。
 *
 * <p>管理所有内置和自定义的 TriggerCondition 实现。
 */
@ClassMeta(values = {0, 1, 298, 247})
public class TriggerRegistry {

    // Read and written under the instance lock by register and getMatcher.
    public final Map<String, TriggerCondition> matchers = new HashMap<String, TriggerCondition>();

    // Shared by every registry. Its null name keeps it out of the map, and it matches any non-null
    // event.
    public static final TriggerCondition DEFAULT_MATCHER = new ConstantMatcher(null);

    public TriggerRegistry() {
        // 注册内置匹配器
        register(new AnimateStateMatcher());
        register(new LottieStateMatcher());
        register(new TickMatcher());
        register(new TimerStateMatcher());
        register(new StateChangeMatcher());
        register(new VideoStateMatcher());
        register(new VideoProgressMatcher());
        register(new AdViewVisibleMatcher());
        register(new AppLifecycleMatcher());
        register(new DownloadStatusMatcher());
        register(new WebViewLifeCycleMatcher());
        register(new GameScoreMatcher());
        register(new GameResultMatcher());
    }

    /**
     * 注册匹配器。
     *
     * @param matcher 匹配器
     */
    public synchronized void register(TriggerCondition matcher) {
        // A null matcher or a null name is ignored, which keeps null keys out of the map.
        if (matcher == null || matcher.getName() == null) {
            return;
        }
        matchers.put(matcher.getName(), matcher);
    }

    /**
     * 获取匹配器。
     *
     * @param name 匹配器名称
     * @return 匹配器（不存在时返回默认匹配器）
     */
    public synchronized TriggerCondition getMatcher(String name) {
        // Because no null key is stored, getMatcher(null) also falls back to the default.
        TriggerCondition matcher = matchers.get(name);
        return matcher != null ? matcher : DEFAULT_MATCHER;
    }
}
