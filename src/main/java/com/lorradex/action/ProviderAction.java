/*
 * Runs an action through the recogniser that claimed its name. execute passes the recogniser the
 * page's target, this action's instance id, its params and the page view, with the action itself
 * as the callback. Either callback method ends the action through finish.
 */
package com.lorradex.action;

import android.view.View;

import com.lorradex.trigger2.ActionConfig;
import com.lorradex.trigger2.Callback;
import com.lorradex.view.BaseView;

import java.util.HashMap;
import java.util.Map;

/**
 * 交给识别方执行的动作，如 timer：在页面上启动一个定时器，其状态以 timerState / tick 事件回到页面。
 * 识别方回调时动作结束。
 */
public class ProviderAction extends ActionRunner implements Callback {

    public final ActionListener listener;
    public final String target;
    // Resolved copies of one configured action share its tag, so each run reaches the same state.
    public final int instanceId;

    public ProviderAction(BaseView view, String trigger, ActionConfig.ActionParamsBuilder builder, ActionListener listener) {
        super(view, trigger, builder);
        this.listener = listener;
        this.target = EventBridge.targetOf(view);
        Object tag = builder == null ? null : builder.getTag();
        // An action without a tag gets instance 0, so every untagged action on a page shares one
        // recogniser state key, such as "page1#0".
        this.instanceId = tag == null ? 0 : tag.hashCode();
    }

    @Override
    public void execute() {
        // Only the view goes into eventArgs here; a trigger would also pass args and its event
        // monitor.
        Map<String, Object> eventArgs = new HashMap<>();
        View view = hostView == null ? null : hostView.getView();
        if (view != null) eventArgs.put("view", view);
        listener.handle(target, builder.getName(), instanceId, params, eventArgs, this);
    }

    @Override
    public void onTrigger() {
        finish();
    }

    @Override
    public void onResult(Map<String, Object> data) {
        finish();
    }
}
