/*
 * Declares get and set pairs for an int mode, an int level and a String tag.
 */
package com.lorradex.player;

public interface PlayerSettings {

    int getMode();

    void setMode(int id);

    int getLevel();

    void setLevel(int level);

    String getTag();

    void setTag(String key);
}
