package com.lorradex.trigger2;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 一个触发器的动作配置：触发器名、参数、动作列表、延迟与禁用标记。
 */
public class ActionConfig {

    // The name of the trigger these actions belong to.
    public String name;
    // The trigger's own params; they configure the trigger and are handed to the script engine.
    public ActionParamsBuilder paramsBuilder;
    public final List<ActionParamsBuilder> actions = new ArrayList<>();
    // Milliseconds to wait before the actions run; 0 or less runs them at once.
    public int delay;
    public boolean disabled;

    public String getName() {
        return name;
    }

    public ActionParamsBuilder getParamsBuilder() {
        return paramsBuilder;
    }

    public Map<String, Object> getParams() {
        return paramsBuilder == null ? null : paramsBuilder.getParams();
    }

    public List<ActionParamsBuilder> getActions() {
        return actions;
    }

    public int getDelay() {
        return delay;
    }

    public boolean isDisabled() {
        return disabled;
    }

    /**
     * 单个动作：名称、类型、参数，以及参数里的模板。
     */
    public static class ActionParamsBuilder {
        public String name;
        public String type;
        public Object extra;
        // The action's JSON text; re-parsed after its ${...} placeholders are resolved.
        public String template;
        // Identifies the configured action; resolved copies keep it.
        public Object tag;
        // Params the action runs with; exec_condition is taken out of them before it runs.
        public Map<String, Object> params;
        // Params as configured, before any placeholder is resolved.
        public Map<String, Object> rawParams;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public Object getExtra() {
            return extra;
        }

        public void setExtra(Object extra) {
            this.extra = extra;
        }

        public String getTemplate() {
            return template;
        }

        public void setTemplate(String template) {
            this.template = template;
        }

        public Object getTag() {
            return tag;
        }

        public void setTag(Object tag) {
            this.tag = tag;
        }

        public Map<String, Object> getParams() {
            return params;
        }

        public void setParams(Map<String, Object> params) {
            this.params = params;
        }

        public Map<String, Object> getRawParams() {
            return rawParams;
        }

        public void setRawParams(Map<String, Object> rawParams) {
            this.rawParams = rawParams;
        }
    }
}
