/*
 * Reads a target view id and a level from the action params, finds that view under the host's
 * root, and, if it is a SpriteGameView with a reporter, sends the level to that reporter. If any
 * piece is missing or the level cannot be parsed, execute returns and nothing is reported. The
 * event type "game_action" reports the "action" param as the action name; any other event type is
 * reported under its own name.
 */
package com.lorradex.action;

import android.text.TextUtils;

import com.lorradex.meta.ClassMeta;
import com.lorradex.view.BaseView;
import com.lorradex.game.SpriteGameView;
import com.lorradex.trigger2.ActionConfig;

/**
 * 关卡上报行为：通过 ID 找到目标 SpriteGameView，并从其 Reporter 触发
 */
@ClassMeta(values = {0, 1, 920, 19})
public class LevelEventAction extends ActionRunner {
    public final String eventType;
    public LevelEventAction(final BaseView view, final String action, final ActionConfig.ActionParamsBuilder params, final String eventType) {
        super(view, action, params);
        this.eventType = eventType;
    }

    @Override
    public void execute() {
        final String id = getParam("id");
        if (hostView == null || TextUtils.isEmpty(id)) return;

        // Integer.MIN_VALUE marks a missing or unparsable level, so that value itself can never be
        // reported.
        final int level = parseLevel();
        if (level == Integer.MIN_VALUE) return;

        final BaseView rootView = BaseView.getRoot(hostView);
        if (rootView == null) return;

        final BaseView targetView = rootView.findChildById(id);
        if (!(targetView instanceof SpriteGameView)) return;

        final SpriteGameView gameView = (SpriteGameView) targetView;
        if (gameView.getReporter() == null) return;

        if ("game_action".equals(eventType)) {
            final String actionName = getParam("action");
            gameView.getReporter().reportGameAction(actionName, level);
        } else {
            gameView.getReporter().reportEvent(eventType, level);
        }
    }

    private int parseLevel() {
        String levelStr = getParam("levelId");
        // "levelId" wins; "level" is read only when levelId is null or empty, e.g. levelId "" and
        // level " 7 " gives 7 after trimming.
        if (TextUtils.isEmpty(levelStr)) levelStr = getParam("level");
        if (TextUtils.isEmpty(levelStr)) return Integer.MIN_VALUE;

        try {
            return Integer.parseInt(levelStr.trim());
        } catch (Throwable ignored) {
            return Integer.MIN_VALUE;
        }
    }

    private String getParam(String key) {
        // Non-string values are turned into text with String.valueOf, e.g. Integer 3 becomes "3".
        final Object v = params != null ? params.get(key) : null;
        return v != null ? String.valueOf(v) : null;
    }
}
