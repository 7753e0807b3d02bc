package com.lorradex.render;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * A parsed layout template: template_info plus the main_template node tree.
 */
public class Template {

    /** The template_info object, or null. */
    public final JSONObject info;
    /** The main_template node, or null. */
    public final Node root;

    public Template(JSONObject json) {
        this.info = json.optJSONObject("template_info");
        JSONObject main = json.optJSONObject("main_template");
        this.root = main != null ? new Node(main) : null;
    }

    /** Parses template text; keys may be unquoted. Malformed text gives null. */
    public static Template parse(String text) {
        if (text == null) {
            return null;
        }
        try {
            return new Template(new JSONObject(text));
        } catch (JSONException e) {
            return null;
        }
    }

    public Node getRoot() {
        return root;
    }

    public String getSdkVersion() {
        return info != null ? info.optString("sdk_version", null) : null;
    }

    /**
     * One node: its id, its component name, its attributes (every other key) and its children.
     */
    public static class Node {
        public final String id;
        public final String name;
        public final JSONObject attributes = new JSONObject();
        public final List<Node> children = new ArrayList<>();

        public Node(JSONObject json) {
            this.id = json.optString("id", null);
            this.name = json.optString("name", null);
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                if ("id".equals(key) || "name".equals(key) || "children".equals(key)) {
                    continue;
                }
                try {
                    attributes.put(key, json.opt(key));
                } catch (JSONException ignore) {
                    // keys from a JSONObject are never null
                }
            }
            JSONArray list = json.optJSONArray("children");
            if (list != null) {
                for (int i = 0; i < list.length(); i++) {
                    JSONObject child = list.optJSONObject(i);
                    if (child != null) {
                        children.add(new Node(child));
                    }
                }
            }
        }

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public JSONObject getAttributes() {
            return attributes;
        }

        /** The attribute as text: objects and arrays give their JSON text, absent keys null. */
        public String getAttribute(String key) {
            Object value = attributes.opt(key);
            if (value == null || value == JSONObject.NULL) {
                return null;
            }
            return String.valueOf(value);
        }

        public List<Node> getChildren() {
            return Collections.unmodifiableList(children);
        }
    }
}
