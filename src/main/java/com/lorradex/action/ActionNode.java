package com.lorradex.action;

import com.lorradex.dg.GameConfig;
import com.lorradex.model2.Sprite;

import java.util.List;
import java.util.Random;

/**
 * The spawner of a game scene. While its level runs it makes a sprite every spawnInterval ms from
 * one of the level's spawn rules (picked by weight), has the subclass place it and hands it to
 * the scene. A level without an interval or rules spawns nothing.
 */
public abstract class ActionNode {

    /** Takes each sprite the node makes. */
    public interface ActionArgs {
        void accept(Sprite sprite);
    }

    public final GameConfig config;
    public final ActionArgs args;
    public final Random random = new Random();

    public GameConfig.LevelConfig level;
    public boolean running;
    /** Level time (ms) of the next spawn. */
    public double nextSpawnTime;

    public ActionNode(GameConfig config, ActionArgs args) {
        this.config = config;
        this.args = args;
    }

    /** Places a new sprite; contentScale is what its template size was scaled by to fit. */
    public abstract void layout(Sprite sprite, GameConfig.TemplateConfig config, double contentScale);

    /** Starts spawning for level; the first sprite comes one interval in. */
    public void start(GameConfig.LevelConfig level) {
        this.level = level;
        this.running = level != null && level.spawnInterval > 0 && !level.spawnRules.isEmpty();
        this.nextSpawnTime = level != null ? level.spawnInterval : 0;
    }

    public void stop() {
        this.running = false;
    }

    /**
     * Spawns what is due by elapsed, the time (ms) since the level started, in a scene width wide
     * (dp); nothing before the scene has a width.
     */
    public void update(double elapsed, double width) {
        if (!running || width <= 0) {
            return;
        }
        while (running && elapsed >= nextSpawnTime) {
            nextSpawnTime += level.spawnInterval;
            spawn(width);
        }
    }

    private void spawn(double width) {
        GameConfig.SpawnRule rule = pick(level.spawnRules);
        GameConfig.TemplateConfig template = rule != null ? config.templates.get(rule.template) : null;
        if (template == null) {
            return;
        }
        // A template wider than the scene is scaled down to fit it.
        double contentScale = template.width > width ? width / template.width : 1.0d;
        Sprite sprite = new Sprite();
        sprite.id = template.templateId;
        sprite.label = template.category;
        sprite.type = template.type;
        sprite.width = template.width * contentScale;
        sprite.height = template.height * contentScale;
        sprite.scoreDelta = template.scoreDelta;
        sprite.score = template.scoreDelta;
        layout(sprite, template, contentScale);
        if (args != null) {
            args.accept(sprite);
        }
    }

    // By weight; rules all without weight are equally likely.
    private GameConfig.SpawnRule pick(List<GameConfig.SpawnRule> rules) {
        int total = 0;
        for (GameConfig.SpawnRule rule : rules) {
            total += Math.max(0, rule.weight);
        }
        if (total <= 0) {
            return rules.get(random.nextInt(rules.size()));
        }
        int point = random.nextInt(total);
        for (GameConfig.SpawnRule rule : rules) {
            point -= Math.max(0, rule.weight);
            if (point < 0) {
                return rule;
            }
        }
        return null;
    }
}
