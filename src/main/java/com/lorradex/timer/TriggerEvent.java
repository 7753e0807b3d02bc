package com.lorradex.timer;

import android.content.Context;
import android.text.TextUtils;
import android.view.MotionEvent;

import com.lorradex.action.ActionListener;
import com.lorradex.action.ActionRunner;
import com.lorradex.action.EventBridge;
import com.lorradex.rule.Triggers;
import com.lorradex.template2.TemplateResolver;
import com.lorradex.trigger.TriggerRegistry;
import com.lorradex.trigger2.ActionConfig;
import com.lorradex.trigger2.ActionFactory;
import com.lorradex.trigger2.Callback;
import com.lorradex.trigger2.TriggerListener;
import com.lorradex.view.BaseView;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 触发器：由页面配置的一个元素创建，命中时把它的动作交给绑定的 TriggerListener 执行。
 * <pre>
 * {"id": "t1", "name": "timerState", "alias": "...", "params": {"name": "count", "state": "complete"},
 *  "delay": 0, "disabled": false, "actions": [{"name": "...", "params": {...}}]}
 * </pre>
 * name 为事件名，alias 为具名事件的键（缺省同 name），params 为触发器的配置，也是事件的过滤条件。
 */
public class TriggerEvent implements Triggers.TriggerEvent {

    // Each run's values are matched against the trigger's params by the matcher of its name.
    public static final TriggerRegistry MATCHERS = new TriggerRegistry();

    // The page the trigger belongs to.
    public BaseView host;
    // Bound before every run; the trigger's actions go to it.
    public TriggerListener target;
    // The trigger's actions and params.
    public ActionConfig event;
    // The trigger's params with their ${...} placeholders resolved against the page data.
    public Map<String, Object> config;
    public JSONObject element;
    public String name = "";
    public String alias;
    public String id;
    // Arguments of the last run or touch.
    public Object[] args;

    public TriggerEvent(Context context) {
    }

    public String getName() {
        return name;
    }

    public String getAlias() {
        return alias;
    }

    public String getId() {
        return id;
    }

    public Object[] getArgs() {
        return args;
    }

    public ActionConfig getActionConfig() {
        return event;
    }

    @Override
    public Map<String, Object> getData() {
        return config;
    }

    /**
     * 绑定接收方；页面的事件（如定时器状态）也经它送回
     */
    public void bind(TriggerListener listener) {
        this.target = listener;
        EventBridge.instance.register(EventBridge.targetOf(host), listener);
    }

    /**
     * 从配置元素重新读取名称
     */
    public void refreshName() {
        if (element == null) return;
        name = element.optString("name", "");
        alias = element.optString("alias", name);
        id = element.optString("id", null);
    }

    public void run(Object... args) {
        this.args = args;
        configure(args);
    }

    /**
     * 以一次运行的参数设置触发器。普通触发器在此命中：首个参数为本次事件的实际值（Map），
     * 与配置的过滤条件匹配后，交给认领该事件名的识别方，或直接执行动作。子类在此启动自己（如定时器）。
     *
     * @return 是否命中
     */
    public boolean configure(Object... args) {
        Map<String, Object> values = valuesOf(args);
        if (!MATCHERS.getMatcher(getName()).matches(this, values)) return false;
        ActionListener listener = ActionRunner.findListener(getName());
        if (listener != null) {
            return listener.handle(EventBridge.targetOf(host), getName(), hashCode(), config,
                    eventArgs(args, values), new Fire());
        }
        EventDispatcher.dispatch(host, target, values, event);
        return true;
    }

    /**
     * 触摸事件；普通触发器不处理
     *
     * @return 是否消费
     */
    public boolean onTouch(MotionEvent motionEvent) {
        return false;
    }

    // Hands a touch to the recogniser of this trigger's name, as the script engine would.
    public boolean handleTouch(MotionEvent motionEvent, Map<String, Object> extra, Callback callback) {
        ActionListener listener = ActionRunner.findListener(getName());
        if (listener == null) return false;
        Object[] touchArgs = {motionEvent};
        this.args = touchArgs;
        Map<String, Object> eventArgs = eventArgs(touchArgs, extra);
        return listener.handle(EventBridge.targetOf(host), getName(), hashCode(), config, eventArgs, callback);
    }

    // The context a recogniser reads, the same keys TriggerManager gives the script engine.
    public Map<String, Object> eventArgs(Object[] args, Map<String, Object> values) {
        Map<String, Object> eventArgs = values == null ? new HashMap<String, Object>() : new HashMap<>(values);
        if (args != null && args.length > 0) {
            eventArgs.put("args", args);
        }
        if (host != null) {
            eventArgs.put("viewAttachTime", host.getAttachTime());
            eventArgs.put("view", host.getView());
        }
        eventArgs.put("eventMonitor", this);
        return eventArgs;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> valuesOf(Object[] args) {
        if (args != null && args.length > 0 && args[0] instanceof Map) {
            return (Map<String, Object>) args[0];
        }
        return new HashMap<>();
    }

    /**
     * 识别到事件时执行本触发器的动作
     */
    public class Fire implements Callback {
        @Override
        public void onTrigger() {
            EventDispatcher.dispatch(host, target, null, event);
        }

        @Override
        public void onResult(Map<String, Object> data) {
            EventDispatcher.dispatch(host, target, data, event);
        }
    }

    /**
     * 按配置元素的 name 创建触发器：timer、tap、slide、touchStart、touchEnd、state 各有其类型，
     * 其他名称为普通触发器。
     */
    public static class EventFactory {

        /**
         * @param data 页面数据，解析 params 中的 ${...}
         * @return 没有 name 时返回 null
         */
        public static TriggerEvent create(Context context, BaseView view, JSONObject element, JSONObject data) {
            if (element == null) return null;
            String name = element.optString("name", "");
            if (TextUtils.isEmpty(name)) return null;
            TriggerEvent trigger;
            switch (name) {
                case "timer":
                    trigger = new LoopTimer(context);
                    break;
                case "tap":
                    trigger = new TapEvent(context);
                    break;
                case "slide":
                    trigger = new SlideEvent(context);
                    break;
                case "touchStart":
                    trigger = new TouchStartEvent(context);
                    break;
                case "touchEnd":
                    trigger = new TouchEndEvent(context);
                    break;
                case "state":
                    trigger = new StateEvent(context);
                    break;
                default:
                    trigger = new TriggerEvent(context);
                    break;
            }
            trigger.host = view;
            trigger.element = element;
            trigger.event = ActionFactory.createConfig(name, element);
            Map<String, Object> params = trigger.event.getParams();
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                Object value = entry.getValue();
                if (value instanceof String && ((String) value).contains("${")) {
                    entry.setValue(TemplateResolver.resolveTemplate((String) value, data));
                }
            }
            trigger.config = params;
            trigger.refreshName();
            if (trigger instanceof LoopTimer) {
                // The timer's start, end, pause and resume come back to the page as timerState.
                ((LoopTimer) trigger).addListener(new ListenerWrapper(EventBridge.targetOf(view), (LoopTimer) trigger));
            }
            return trigger;
        }
    }
}
