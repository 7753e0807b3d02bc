package com.lorradex.event;

import com.lorradex.remote.Bridge;
import com.lorradex.service.ServiceLocator;

import java.util.Map;

import org.json.JSONObject;

/**
 * Logs the mini-game's events through the ad_log service as app-log events of category "game",
 * with the game id and the event's data as their params.
 */
public class EventBridge {
    private static final EventBridge INSTANCE = new EventBridge();

    public static EventBridge getInstance() {
        return INSTANCE;
    }

    public void onGameLoad(String gameId) {
        track(gameId, "gameLoad", null);
    }

    public void track(String gameId, String eventName, Map<String, Object> data) {
        Bridge adLog = ServiceLocator.get("ad_log");
        if (adLog == null || eventName == null) {
            return;
        }
        JSONObject payload = new JSONObject();
        try {
            payload.putOpt("game_id", gameId);
            if (data != null) {
                for (Map.Entry<String, Object> entry : data.entrySet()) {
                    payload.putOpt(entry.getKey(), entry.getValue());
                }
            }
        } catch (Exception ignored) {
        }
        adLog.sendPayload(eventName, null, "game", "mini_game", eventName, gameId, payload, null);
    }
}
