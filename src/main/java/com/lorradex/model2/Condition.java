package com.lorradex.model2;

import com.lorradex.dg.GameConfig;
import com.lorradex.gu.HandleBridge;
import com.lorradex.template2.ExpressionEngine;

import org.json.JSONObject;

/**
 * The win and lose rules of a game: a "score_reach" win when the score gets to its source value,
 * a "time_expire" loss when the time played gets to its source value (ms).
 * <p>
 * A source is a number or a ${...} expression over the level, e.g. "${level.targetScore}"; a rule
 * of another type, or a source that gives no number, never fires.
 */
public class Condition {
    public static final String SCORE_REACH = "score_reach";
    public static final String TIME_EXPIRE = "time_expire";

    public final GameConfig.Condition win;
    public final GameConfig.Condition lose;

    public Condition(GameConfig config) {
        this.win = config != null ? config.winCondition : null;
        this.lose = config != null ? config.loseCondition : null;
    }

    public boolean isScoreReached(double score, GameConfig.LevelConfig level) {
        if (win == null || !SCORE_REACH.equals(win.type)) {
            return false;
        }
        double target = valueOf(win.source, level);
        return !Double.isNaN(target) && score >= target;
    }

    public boolean isTimeExpired(double elapsed, GameConfig.LevelConfig level) {
        if (lose == null || !TIME_EXPIRE.equals(lose.type)) {
            return false;
        }
        double limit = valueOf(lose.source, level);
        return !Double.isNaN(limit) && elapsed >= limit;
    }

    // NaN when the source gives no number.
    private static double valueOf(String source, GameConfig.LevelConfig level) {
        if (source == null || level == null) {
            return Double.NaN;
        }
        String text = source.trim();
        try {
            if (text.startsWith("${") && text.endsWith("}")) {
                ExpressionEngine.Expression expression = HandleBridge.getInstance().getExpressionEngine()
                        .compile(text.substring(2, text.length() - 1));
                JSONObject scope = new JSONObject();
                scope.put("level", level.json != null ? level.json : new JSONObject());
                Object value = expression != null ? expression.evaluate(scope) : null;
                if (value instanceof Number) {
                    return ((Number) value).doubleValue();
                }
                text = value != null ? String.valueOf(value) : "";
            }
            return Double.parseDouble(text);
        } catch (Throwable e) {
            return Double.NaN;
        }
    }
}
