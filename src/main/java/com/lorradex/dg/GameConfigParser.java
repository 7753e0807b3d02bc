/*
 * Builds a GameConfig from a JSON document, resolving ${...} placeholders against a second JSON
 * object of variables. parseConfig walks the templates object, then the levels array, then rules,
 * filling in defaults for absent or unparsable entries. resolveText and parseDouble handle
 * placeholder substitution and numeric fallback, and levelToJson snapshots a few fields of each
 * finished level. Any thrown error, or a result that fails isValid, yields null rather than a
 * partial config.
 */
package com.lorradex.dg;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

import com.lorradex.meta.ClassMeta;
import com.lorradex.template2.TemplateResolver;

@ClassMeta(value = {0, 1, 1140, 19})
public class GameConfigParser {
    public static GameConfig parseConfig(JSONObject jSONObject, JSONObject jSONObject2) {
        if (jSONObject == null) {
            // A null document returns null at once; the variables object may be null and is passed
            // through to the resolver unchanged.
            return null;
        }
        try {
            GameConfig gameConfig = new GameConfig();
            gameConfig.gameType = jSONObject.optString("gameType", "");
            gameConfig.initialState = jSONObject.optString("initial", "defer");
            JSONObject optJSONObject = jSONObject.optJSONObject("templates");
            if (optJSONObject != null) {
                Iterator keys = optJSONObject.keys();
                while (keys.hasNext()) {
                    String str = (String) keys.next();
                    JSONObject optJSONObject2 = optJSONObject.optJSONObject(str);
                    // Template entries whose value is not a JSON object are skipped silently.
                    if (optJSONObject2 != null) {
                        GameConfig.TemplateConfig templateConfig = new GameConfig.TemplateConfig();
                        templateConfig.templateId = str;
                        // src may contain placeholders, and type is derived from the resolved
                        // path. For example, "${base}/a.json?v=2" gives type 1 once base is
                        // resolved.
                        templateConfig.source = resolveText(optJSONObject2.optString("src"), jSONObject2);
                        templateConfig.type = FileTypeChecker.isJsonFile(templateConfig.source);
                        JSONObject optJSONObject3 = optJSONObject2.optJSONObject("size");
                        if (optJSONObject3 != null) {
                            // With no size object the size stays 68x68; a size object with only
                            // width keeps the height at 68.
                            templateConfig.width = optJSONObject3.optInt("width", 68);
                            templateConfig.height = optJSONObject3.optInt("height", 68);
                        }
                        templateConfig.category = optJSONObject2.optString("category");
                        templateConfig.scoreDelta = optJSONObject2.optDouble("scoreDelta", 0.0d);
                        JSONObject optJSONObject4 = optJSONObject2.optJSONObject("position");
                        if (optJSONObject4 != null) {
                            // left is always parsed when a position object exists and defaults to
                            // 0.0. top and bottom set their flags whenever the key is present,
                            // even if the value then fails to parse and falls back to 0.0.
                            templateConfig.left = parseDouble(optJSONObject4.optString("left"), jSONObject2, 0.0d);
                            if (optJSONObject4.has("top")) {
                                templateConfig.top = parseDouble(optJSONObject4.optString("top"), jSONObject2, 0.0d);
                                templateConfig.hasTop = true;
                            }
                            if (optJSONObject4.has("bottom")) {
                                templateConfig.bottom = parseDouble(optJSONObject4.optString("bottom"), jSONObject2, 0.0d);
                                templateConfig.hasBottom = true;
                            }
                        }
                        gameConfig.templates.put(str, templateConfig);
                    }
                }
                // collisionEffect is read from inside the templates object, not from the top
                // level, so it stays null when templates is absent.
                gameConfig.collisionEffect = optJSONObject.optString("collisionEffect", null);
            }
            JSONArray optJSONArray = jSONObject.optJSONArray("levels");
            if (optJSONArray != null) {
                for (int i = 0; i < optJSONArray.length(); i++) {
                    JSONObject optJSONObject5 = optJSONArray.optJSONObject(i);
                    if (optJSONObject5 != null) {
                        GameConfig.LevelConfig levelConfig = new GameConfig.LevelConfig();
                        // levelId defaults to the 1-based array index, so a third entry without
                        // levelId gets 3; non-object entries still use up an index.
                        levelConfig.levelId = optJSONObject5.optInt("levelId", i + 1);
                        // Numeric level fields are read as strings so they can hold placeholders.
                        // optString turns a JSON number like 20 into "20", which parseDouble then
                        // parses. The defaults are 5 for targetScore and 15000 for timeLimit.
                        levelConfig.targetScore = parseDouble(optJSONObject5.optString("targetScore"), jSONObject2, 5.0d);
                        levelConfig.timeLimit = parseDouble(optJSONObject5.optString("timeLimit"), jSONObject2, 15000.0d);
                        levelConfig.fallDuration = optJSONObject5.optInt("fallDuration", 2800);
                        levelConfig.runSpeed = parseDouble(optJSONObject5.optString("runSpeed"), jSONObject2, 0.0d);
                        levelConfig.groundHeight = parseDouble(optJSONObject5.optString("groundHeight"), jSONObject2, 0.0d);
                        levelConfig.collisionRatio = parseDouble(optJSONObject5.optString("collisionRatio"), jSONObject2, 1.0d);
                        JSONObject optJSONObject6 = optJSONObject5.optJSONObject("jump");
                        if (optJSONObject6 != null) {
                            // jump values are read as plain doubles with no placeholder
                            // resolution, unlike the level fields above.
                            levelConfig.jumpVelocity = optJSONObject6.optDouble("velocity", 0.0d);
                            levelConfig.gravity = optJSONObject6.optDouble("gravity", 0.0d);
                        }
                        JSONObject optJSONObject7 = optJSONObject5.optJSONObject("spawner");
                        if (optJSONObject7 != null) {
                            // interval falls back to 800 only when a spawner object exists;
                            // without one, spawnInterval stays 0. Fractions are truncated, so
                            // 750.9 becomes 750.
                            levelConfig.spawnInterval = (int) parseDouble(optJSONObject7.optString("interval"), jSONObject2, 800.0d);
                            JSONArray optJSONArray2 = optJSONObject7.optJSONArray("spawnRules");
                            if (optJSONArray2 != null) {
                                for (int i2 = 0; i2 < optJSONArray2.length(); i2++) {
                                    JSONObject optJSONObject8 = optJSONArray2.optJSONObject(i2);
                                    if (optJSONObject8 != null) {
                                        GameConfig.SpawnRule spawnRule = new GameConfig.SpawnRule();
                                        spawnRule.template = optJSONObject8.optString("template");
                                        // weight defaults to 0, and rules keep their array order.
                                        spawnRule.weight = optJSONObject8.optInt("weight", 0);
                                        levelConfig.spawnRules.add(spawnRule);
                                    }
                                }
                            }
                        }
                        // The snapshot is taken after every field is set, so it reflects resolved
                        // values. The level is still added even if levelToJson returned null.
                        levelConfig.json = levelToJson(levelConfig);
                        gameConfig.levels.add(levelConfig);
                    }
                }
            }
            JSONObject optJSONObject9 = jSONObject.optJSONObject("rules");
            if (optJSONObject9 != null) {
                JSONObject optJSONObject10 = optJSONObject9.optJSONObject("winCondition");
                JSONObject optJSONObject11 = optJSONObject9.optJSONObject("loseCondition");
                if (optJSONObject10 != null) {
                    // Each condition is replaced as a whole, and a missing type or source falls
                    // back to the same defaults GameConfig uses.
                    gameConfig.winCondition = new GameConfig.Condition(optJSONObject10.optString("type", "score_reach"), optJSONObject10.optString("source", "${level.targetScore}"));
                }
                if (optJSONObject11 != null) {
                    gameConfig.loseCondition = new GameConfig.Condition(optJSONObject11.optString("type", "time_expire"), optJSONObject11.optString("source", "${level.timeLimit}"));
                }
            }
            // Validation runs last, so a document with levels but no usable template objects
            // returns null.
            if (gameConfig.isValid()) {
                return gameConfig;
            }
            return null;
        } catch (Throwable unused) {
            return null;
        }
    }

    // Only levelId, targetScore, timeLimit and fallDuration are copied. JSONObject.put throws on
    // non-finite doubles such as a parsed "NaN", and that failure returns null.
    private static JSONObject levelToJson(GameConfig.LevelConfig levelConfig) {
        try {
            JSONObject jSONObject = new JSONObject();
            jSONObject.put("levelId", levelConfig.levelId);
            jSONObject.put("targetScore", levelConfig.targetScore);
            jSONObject.put("timeLimit", levelConfig.timeLimit);
            jSONObject.put("fallDuration", levelConfig.fallDuration);
            return jSONObject;
        } catch (Throwable unused) {
            return null;
        }
    }

    // Substitutes ${...} placeholders; falls back to the raw text when resolution fails.
    private static String resolveText(String str, JSONObject jSONObject) {
        String resolveTemplate;
        if (str == null) {
            return null;
        }
        // Only strings containing "${" reach the resolver. A null resolver result keeps the
        // original text, so an unresolvable "${missing}" stays literal.
        return (!str.contains("${") || (resolveTemplate = TemplateResolver.resolveTemplate(str, jSONObject)) == null) ? str : resolveTemplate;
    }

    private static double parseDouble(String str, JSONObject jSONObject, double d) {
        try {
            String resolveText = resolveText(str, jSONObject);
            if (resolveText != null) {
                // Null or empty resolved text returns the default. Non-numeric text such as "fast"
                // throws NumberFormatException, which the catch also turns into the default.
                if (resolveText.length() != 0) {
                    return Double.parseDouble(resolveText);
                }
            }
            return d;
        } catch (Throwable unused) {
            return d;
        }
    }
}
