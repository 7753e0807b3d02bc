package com.lorradex.timer;

import android.content.Context;

import com.lorradex.template2.TemplateResolver;

import java.util.Map;

/**
 * 条件状态触发器：params 中的 condition（如 "${score >= 10}"）按页面当前数据求值，
 * 由不成立变为成立时执行动作。
 */
public class StateEvent extends TriggerEvent {

    // Whether the condition held at the last run; only a change to true fires.
    public boolean met;

    public StateEvent(Context context) {
        super(context);
    }

    @Override
    public boolean configure(Object... args) {
        // The condition is read unresolved, so each run evaluates it against the data as it is now.
        Map<String, Object> raw = event == null || event.getParamsBuilder() == null
                ? null : event.getParamsBuilder().getRawParams();
        Object condition = raw == null ? null : raw.get("condition");
        boolean now = condition != null && "true".equalsIgnoreCase(
                TemplateResolver.resolveTemplate(String.valueOf(condition), host == null ? null : host.getData()));
        boolean rising = now && !met;
        met = now;
        if (rising) {
            EventDispatcher.dispatch(host, target, null, event);
        }
        return rising;
    }
}
