/*
 * Declares the configuration a session carries: key, level, count, status, mode, timeout, title,
 * priority, JSON config and URL, plus an active flag. PluginWrapper implements it by forwarding
 * each call to its settings object.
 */
package com.lorradex.plugin;

import org.json.JSONObject;

public interface Settings
{
    String getKey();

    void setKey(String key);

    void setLevel(int level);

    int getCount();

    int getStatus();

    void setCount(int count);

    void setStatus(int status);

    int getMode();

    int getTimeout();

    void setMode(int mode);

    String getTitle();

    void setTitle(String title);

    boolean isActive();


    void setTimeout(int timeout);


    int getPriority();


    void setJsonConfig(JSONObject jsonResult);


    JSONObject getJsonConfig();

    void setUrl(String packageName);

    String getUrl();
}
