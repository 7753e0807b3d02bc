/*
 * Declares the contract for a player profile. It offers plain getters and setters for identity,
 * layout, paging and flag values, a string-keyed bag of extra values, three Settings accessors and
 * a JSON export. Score, rank, timestamp, weight, label and note have no setter here, so through
 * this interface they can only be read.
 */
package com.lorradex.player;

import java.util.List;

import org.json.JSONObject;

public interface Profile {

    String getName();

    public void setName(String name);

    public void setAge(int age);

    public int getScore();

    public int getRank();

    public boolean isActive();

    public void setActive(boolean active);

    public String getEmail();

    public void setEmail(String email);

    public int getWidth();

    public void setWidth(int width);

    public int getHeight();

    public void setHeight(int height);

    public List<String> getTags();

    public void setTags(List<String> tags);

    public String getUrl();

    public void setUrl(String url);

    public long getSize();

    public void setSize(long size);

    public boolean isEnabled();

    public void setEnabled(boolean enabled);

    public long getTimestamp();

    public boolean isHidden();

    public String getColor();

    public void setColor(String color);

    public int getDepth();

    public void setDepth(int depth);

    public boolean isReady();

    public float getWeight();

    public String getLabel();

    public String getNote();

    public int getPriority();

    public void setPriority(int priority);

    /**
     * Extras are keyed by string and kept as untyped Objects, so callers of getExtra must cast the
     * result to the type they stored.
     */
    public void putExtra(String key, Object value);

    public Object getExtra(String key);

    /**
     * Options are read by string key like extras, but this interface gives no way to write them.
     */
    public Object getOption(String key);

    public int getOrder();

    public void setOrder(int order);

    public int getIndex();

    public void setIndex(int index);

    public int getPage();

    public void setPage(int page);

    public int getLimit();

    public void setLimit(int limit);

    public int getOffset();

    public void setOffset(int offset);

    @Deprecated
    public String getTitle();

    @Deprecated
    public int getLevel();

    @Deprecated
    public int getAge();

    /**
     * Settings appear in three roles: the current settings with a setter, defaults with a setter,
     * and overrides that can only be read.
     */
    Settings getSettings();

    void setSettings(Settings settings);

    void setDefaults(Settings settings);

    Settings getDefaults();

    Settings getOverrides();

    @Deprecated
    public JSONObject toJson();
}
