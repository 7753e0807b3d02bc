/*
 * Sends game analytics out through the EventBridge singleton and passes game events back in to one
 * EventCallback. reportLoad, reportProgress and reportResult go outward, each keyed by gameId, and
 * swallow any Throwable so a failure there never reaches the caller. reportEvent and
 * reportGameAction go inward. The first maps fixed event names onto callback methods, and the
 * second hands any action name to onCustomEvent. Both do nothing until setCallback has supplied a
 * callback.
 */
package com.lorradex.game;

import com.lorradex.meta.ClassMeta;
import com.lorradex.event.EventBridge;

import java.util.HashMap;
import java.util.Map;

/**
 * 游戏事件上报辅助类
 * <p>
 * 使用方式:
 * <pre>
 * GameEventReporter reporter = new GameEventReporter("game_abc123");
 * reporter.reportProgress(0.5);
 * reporter.reportLoad();
 * reporter.reportResult(true);
 * </pre>
 * </p>
 */
@ClassMeta({0, 1, 83, 19})
public class GameEventReporter {

    // Identifier sent with every outgoing EventBridge call.
    public final String gameId;
    // Receiver of inbound events. While it is null, its initial value, dispatchEvent and
    // forwardEvent do nothing.
    public EventCallback callback;

    /**
     * 游戏事件回调
     */
    public interface EventCallback {
        void onStart(int requestHashCode);

        void onPause(int requestHashCode);

        void onRestart(int requestHashCode);

        void onInteract(int requestHashCode);

        void onFinish(int requestHashCode);

        void onNext(int requestHashCode);

        void onCustomEvent(String eventName, int requestHashCode);
    }

    /**
     * 构造函数
     *
     * @param gameId 游戏ID
     */
    public GameEventReporter(String gameId) {
        this.gameId = gameId;
    }

    public void setCallback(EventCallback callback) {
        this.callback = callback;
    }

    // ========== 公开API ==========

    /**
     * 上报游戏加载事件
     */
    public void reportLoad() {
        try {
            EventBridge.getInstance().onGameLoad(gameId);
        } catch (Throwable ignored) {
        }
    }

    /**
     * 上报游戏进度
     *
     * @param progress 进度值
     */
    public void reportProgress(double progress) {
        Map<String, Object> data = new HashMap<>();
        // The value is boxed as a Double under "progress" and sent as the gameScore event, so 0.5
        // goes out as {progress=0.5}.
        data.put("progress", progress);
        track("gameScore", data);
    }

    /**
     * 上报游戏结果
     *
     * @param success 是否成功完成
     */
    public void reportResult(boolean success) {
        Map<String, Object> data = new HashMap<>();
        // true is sent as "win" and false as "lose".
        data.put("result", success ? "win" : "lose");
        track("gameResult", data);
    }

    /**
     * 上报关卡动作（如 "jump"），交给游戏处理
     *
     * @param action  动作名称
     * @param levelId 关卡ID
     */
    public void reportGameAction(String action, int levelId) {
        // levelId is passed as the requestHashCode argument of onCustomEvent.
        forwardEvent(action, levelId);
    }

    /**
     * 上报关卡事件（game_start、game_pause 等），交给游戏处理
     *
     * @param eventName 事件名称
     * @param levelId   关卡ID
     */
    public void reportEvent(String eventName, int levelId) {
        // levelId is passed as requestHashCode, the same as in reportGameAction.
        dispatchEvent(eventName, levelId);
    }

    /**
     * 内部事件处理
     */
    private void track(String eventName, Map<String, Object> data) {
        try {
            EventBridge.getInstance().track(gameId, eventName, data);
        } catch (Throwable ignored) {
        }
    }

    /**
     * 分发事件到回调接口
     *
     * @param eventName         事件名称
     * @param requestHashCode 请求哈希码
     */
    public void dispatchEvent(String eventName, int requestHashCode) {
        // Names other than the six listed below fall through the switch and are dropped without an
        // error.
        if (callback == null) {
            return;
        }

        switch (eventName) {
            case "game_start":
                callback.onStart(requestHashCode);
                break;
            case "game_pause":
                callback.onPause(requestHashCode);
                break;
            case "game_restart":
                callback.onRestart(requestHashCode);
                break;
            case "game_interact":
                callback.onInteract(requestHashCode);
                break;
            case "game_finish":
                callback.onFinish(requestHashCode);
                break;
            case "game_next":
                callback.onNext(requestHashCode);
                break;
        }
    }

    /**
     * 转发自定义事件
     *
     * @param eventName         事件名称
     * @param requestHashCode 请求哈希码
     */
    public void forwardEvent(String eventName, int requestHashCode) {
        if (callback != null) {
            callback.onCustomEvent(eventName, requestHashCode);
        }
    }
}
