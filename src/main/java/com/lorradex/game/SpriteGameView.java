package com.lorradex.game;

import android.content.Context;
import android.view.View;

import com.lorradex.meta.ClassMeta;
import com.lorradex.dg.GameConfig;
import com.lorradex.dg.GameConfigParser;
import com.lorradex.controller.GameController;
import com.lorradex.controller.GameControllerFactory;
import com.lorradex.ee.CSJSpriteView;
import com.lorradex.view.BaseView;

import org.json.JSONObject;

@ClassMeta({0, 1, 83, 8})
public class SpriteGameView extends BaseView {

    public CSJSpriteView spriteView;
    public GameController session;

    public SpriteGameView(Context context) {
        super(context);
    }

    public CSJSpriteView createSpriteView() {
        this.spriteView = new CSJSpriteView(context);
        return spriteView;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        if (session != null) {
            return;
        }

        // A missing creative JSON or missing "gameConfig" yields null. The parser still receives
        // the game parameters.
        JSONObject creativeObj = getData() != null ? getData().optJSONObject("gameConfig") : null;
        String gameIdentifier = getNode() != null ? getNode().getName() : null;

        GameConfig config = GameConfigParser.parseConfig(creativeObj, getData());
        // Without a config no session is created. getReporter then returns null and releaseSession
        // does nothing.
        if (config == null) {
            return;
        }

        // super.onCreate() has made the view, so spriteView is set.
        session = GameControllerFactory.create(context, spriteView, config, getData(), gameIdentifier);
        session.start();
    }


    // The template builder binds data after onCreate: the game is built then.
    @Override
    public void bindData() {
        onCreate();
    }

    public GameEventReporter getReporter() {
        return session != null ? session.getReporter() : null;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        releaseSession();
    }

    // The session is released and cleared. A second call does nothing, and a later
    // onCreate builds a new one.
    public void releaseSession() {
        if (session != null) {
            session.release();
            session = null;
        }
    }

    @Override
    public View createView() {
        return createSpriteView();
    }

}
