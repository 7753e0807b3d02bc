package com.lorradex.model2;

import com.lorradex.dg.GameConfig;

import java.util.List;

/**
 * The levels of a game in order, with the one being played; the first level is the default.
 */
public class Playlist {
    public final List<GameConfig.LevelConfig> levels;
    public int position;

    public Playlist(List<GameConfig.LevelConfig> levels) {
        this.levels = levels;
    }

    /** The level being played, or null when there are none. */
    public GameConfig.LevelConfig current() {
        if (levels == null || position < 0 || position >= levels.size()) {
            return null;
        }
        return levels.get(position);
    }

    /** Selects the level with this id; false, leaving the selection, when there is none. */
    public boolean selectById(int levelId) {
        if (levels == null) {
            return false;
        }
        for (int i = 0; i < levels.size(); i++) {
            if (levels.get(i).levelId == levelId) {
                position = i;
                return true;
            }
        }
        return false;
    }

    /** Moves to the next level; false, staying on the last, when there is none. */
    public boolean next() {
        if (levels == null || position + 1 >= levels.size()) {
            return false;
        }
        position++;
        return true;
    }

    public void reset() {
        position = 0;
    }
}
