package com.lorradex.timer;

import com.lorradex.trigger2.ActionConfig;
import com.lorradex.trigger2.TriggerListener;
import com.lorradex.view.BaseView;

import java.util.Map;

/**
 * 把触发器命中交给它绑定的接收方执行动作。
 */
public final class EventDispatcher {

    private EventDispatcher() {
    }

    /**
     * @param host   触发器所在页面
     * @param target 绑定的接收方；未绑定时什么也不做
     * @param params 运行时参数，解析动作参数中的模板；为空时不带参数执行
     * @param event  触发器的动作配置
     */
    public static void dispatch(BaseView host, TriggerListener target, Map<String, Object> params, ActionConfig event) {
        if (target == null || event == null) return;
        target.triggerWithParams(host, event.getName(), event.getActions(), event, params);
    }
}
