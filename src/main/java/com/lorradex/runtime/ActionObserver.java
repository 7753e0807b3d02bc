package com.lorradex.runtime;

import com.lorradex.trigger2.ActionConfig;
import com.lorradex.view.BaseView;

import java.util.List;

/**
 * 触发器动作执行前的通知。
 */
public interface ActionObserver {

    /**
     * @param page    触发器所在页面
     * @param name    触发器名称
     * @param actions 即将执行的动作
     */
    void notifyRun(BaseView page, String name, List<ActionConfig.ActionParamsBuilder> actions);
}
