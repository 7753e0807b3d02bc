package com.lorradex.timer;

import com.lorradex.action.EventBridge;

import java.util.HashMap;
import java.util.Map;

/**
 * 定时器状态的监听：把开始、结束、暂停、恢复作为 timerState 事件送回页面，
 * 与 TimerController 发出的 timerState 相同。
 */
public class ListenerWrapper {

    // The page's EventBridge target.
    public final String target;

    public ListenerWrapper(String target) {
        this.target = target;
    }

    public void onStart(String name) {
        send(name, "start");
    }

    public void onFinish(String name) {
        send(name, "complete");
    }

    public void onPause(String name) {
        send(name, "pause");
    }

    public void onResume(String name) {
        send(name, "resume");
    }

    private void send(String name, String state) {
        Map<String, Object> values = new HashMap<>();
        values.put("name", name);
        values.put("state", state);
        EventBridge.instance.send(target, "timerState", values);
    }
}
