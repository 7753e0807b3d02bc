package com.lorradex.model;

import org.json.JSONObject;

/**
 * One widget of a dynamic layout: its component, which gives the type code and the style.
 */
public class WidgetModel {

    public final Component component;

    public WidgetModel(JSONObject json) {
        JSONObject value = json != null ? json.optJSONObject("component") : null;
        this.component = value != null ? new Component(value) : null;
    }

    /** The component, or null when the JSON has none. */
    public Component getComponent() {
        return component;
    }

    /**
     * The component: its type code (-1 when absent) and its style.
     */
    public static class Component {
        public final int type;
        public final Style style;

        public Component(JSONObject json) {
            this.type = json.optInt("type", -1);
            JSONObject value = json.optJSONObject("style");
            this.style = new Style(value != null ? value : new JSONObject());
        }

        public int getType() {
            return type;
        }

        public Style getStyle() {
            return style;
        }
    }

    /**
     * The component's style.
     */
    public static class Style {
        public final String direction;

        public Style(JSONObject json) {
            this.direction = json.optString("direction", null);
        }

        public String getDirection() {
            return direction;
        }
    }
}
