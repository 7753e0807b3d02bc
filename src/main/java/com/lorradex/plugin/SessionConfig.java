/*
 * Holds one session's settings as plain mutable fields behind the Settings getters and setters.
 * Each accessor reads or writes its field directly, with no checks and no copying, so a getter
 * returns exactly what was last stored.
 */
package com.lorradex.plugin;

import org.json.JSONObject;

/**
 * The settings of one plug-in session, kept as the SDK sets them. Every value starts unset: 0,
 * false, null, and "" for the key and the title.
 */
public class SessionConfig implements Settings {
    /**
     * setKey(null) stores null, so the "" start value lasts only until a setter replaces it; the
     * same holds for title.
     */
    public String key = "";
    public int level;
    public int count;
    public int status;
    public int mode;
    public int timeout;
    public String title = "";
    public boolean active;
    public int priority;
    /**
     * Kept by reference: later changes to the JSONObject passed to setJsonConfig show in
     * getJsonConfig.
     */
    public JSONObject jsonConfig;
    public String url;

    @Override
    public String getKey() {
        return key;
    }

    @Override
    public void setKey(String key) {
        this.key = key;
    }

    /**
     * This class has no getLevel, so the value set here is reachable only through the public
     * field.
     */
    @Override
    public void setLevel(int level) {
        this.level = level;
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public int getStatus() {
        return status;
    }

    @Override
    public void setCount(int count) {
        this.count = count;
    }

    @Override
    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public int getMode() {
        return mode;
    }

    @Override
    public int getTimeout() {
        return timeout;
    }

    @Override
    public void setMode(int mode) {
        this.mode = mode;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * active and priority have getters but no setters in this class, so they change only by
     * writing the public fields.
     */
    @Override
    public boolean isActive() {
        return active;
    }

    @Override
    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    @Override
    public int getPriority() {
        return priority;
    }

    @Override
    public void setJsonConfig(JSONObject jsonConfig) {
        this.jsonConfig = jsonConfig;
    }

    @Override
    public JSONObject getJsonConfig() {
        return jsonConfig;
    }

    @Override
    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String getUrl() {
        return url;
    }
}
