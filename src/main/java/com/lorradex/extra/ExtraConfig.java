package com.lorradex.extra;

/**
 * The extra values of a plug-in request that PluginWrapper reads: a level, a kind, an index, a
 * rank and a score; a name, a tag, a source and a count text; a long and a double.
 */
public class ExtraConfig {
    public int level;
    public int kind;
    public int index;
    public int rank;
    public int score;
    public long longValue;
    public double doubleValue;
    public String name = "";
    public String tag = "";
    public String source = "";
    public String count = "";

    public int getLevel() {
        return level;
    }

    public long getLong() {
        return longValue;
    }

    public String getName() {
        return name;
    }

    public double getDouble() {
        return doubleValue;
    }

    public int getKind() {
        return kind;
    }

    public int getIndex() {
        return index;
    }

    public String getTag() {
        return tag;
    }

    public int getRank() {
        return rank;
    }

    public String getCount() {
        return count;
    }

    public String getSource() {
        return source;
    }

    public int getScore() {
        return score;
    }
}
