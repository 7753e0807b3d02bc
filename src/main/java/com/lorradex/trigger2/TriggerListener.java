package com.lorradex.trigger2;

import com.lorradex.view.BaseView;

import java.util.List;
import java.util.Map;

/**
 * 触发器命中后的接收方：触发器通过 bind 绑定到它，由它执行动作。
 */
public interface TriggerListener {

    /**
     * 执行触发器的动作
     */
    void onTrigger(BaseView page, String name, List<ActionConfig.ActionParamsBuilder> actions, ActionConfig actionConfig);

    /**
     * 带额外运行时参数执行触发器的动作；参数为空时同 onTrigger
     */
    void triggerWithParams(BaseView view, String name, List<ActionConfig.ActionParamsBuilder> actions, ActionConfig actionConfig, Map<String, Object> extraParams);

    /**
     * 按 alias 派发具名事件，triggerArgs 交给命中的触发器
     */
    void fireNamedEvent(String key, Object... triggerArgs);
}
