package com.lorradex.controller;

import android.content.Context;

import com.lorradex.dg.GameConfig;
import com.lorradex.ee.CSJSpriteView;
import com.lorradex.game.GameEventReporter;

import org.json.JSONObject;

/**
 * Makes the controller of a sprite view's game: the running game (RunGame) on the view, reporting
 * as gameId.
 */
public class GameControllerFactory {
    public static GameController create(Context context, CSJSpriteView spriteView, GameConfig config, JSONObject gameParams, String gameId) {
        return new GameController(spriteView, config, gameParams, new GameEventReporter(gameId));
    }
}
