/*
 * Holds a parsed game description: a map of sprite templates keyed by id, an ordered list of
 * levels, and win and lose conditions. Every field starts at a default that a parser may
 * overwrite. The nested types are plain mutable holders with no logic of their own, and only
 * isValid and isStaticMode inspect the assembled state.
 */
package com.lorradex.dg;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import com.lorradex.meta.ClassMeta;

@ClassMeta(value = {0, 1, 1140, 26})
public class GameConfig {
    public String collisionEffect;
    public String gameType;
    public String initialState;
    // Final collections are filled in place by the parser and never replaced, so callers can keep
    // a reference to them.
    public final List<LevelConfig> levels;
    public Condition loseCondition;
    public final Map<String, TemplateConfig> templates;
    public Condition winCondition;

    @ClassMeta(value = {0, 1, 1140, 1474})
    public static class TemplateConfig {
        public double bottom;
        public String category;
        // These flags record whether top or bottom came from the config, so a configured 0.0 can
        // be told apart from an absent value.
        public boolean hasBottom;
        public boolean hasTop;
        public int height;
        public double left;
        public double scoreDelta;
        public String source;
        public String templateId;
        public double top;
        public int type;
        public int width;

        public TemplateConfig() {
            // The 68x68 default size is also the fallback the parser uses when a size object omits
            // width or height.
            this.width = 68;
            this.height = 68;
            this.left = 0.0d;
            this.top = 0.0d;
            this.bottom = 0.0d;
            this.hasTop = false;
            this.hasBottom = false;
        }
    }

    @ClassMeta(value = {0, 1, 1140, 47})
    public static class SpawnRule {
        public String template;
        public int weight;

        public SpawnRule() {
        }
    }

    @ClassMeta(value = {0, 1, 1140, 201})
    public static class LevelConfig {
        public double collisionRatio;
        public double gravity;
        public double groundHeight;
        public double jumpVelocity;
        public JSONObject json;
        public int levelId;
        public double runSpeed;
        public double targetScore;
        public double timeLimit;

        public int fallDuration;
        public int spawnInterval;
        public final List<SpawnRule> spawnRules;

        public LevelConfig() {
            // The 2800 fall duration and 1.0 collision ratio are the same defaults the parser
            // applies when those keys are absent.
            this.fallDuration = 2800;
            this.spawnRules = new ArrayList();
            this.collisionRatio = 1.0d;
        }
    }

    @ClassMeta(value = {0, 1, 1140, 48})
    public static class Condition {
        public String source;
        public String type;

        public Condition(String str, String str2) {
            this.type = str;
            this.source = str2;
        }
    }

    public GameConfig() {
        this.gameType = "";
        this.initialState = "defer";
        // The condition sources are ${...} placeholders that name level fields; they are stored
        // here unresolved.
        this.winCondition = new Condition("score_reach", "${level.targetScore}");
        this.loseCondition = new Condition("time_expire", "${level.timeLimit}");
        this.templates = new HashMap();
        this.levels = new ArrayList();
    }

    public boolean isValid() {
        // A config with no templates or no levels is rejected. For example, JSON with levels but
        // an empty templates object fails.
        if (this.templates.isEmpty() || this.levels.isEmpty()) {
            return false;
        }
        return true;
    }

    public boolean isStaticMode() {
        // Only the exact lowercase "static" counts, so the default "defer" and any other value
        // give false.
        return "static".equals(this.initialState);
    }
}
