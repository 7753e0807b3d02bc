package com.lorradex.timer;

import com.lorradex.action.EventBridge;

import java.util.HashMap;
import java.util.Map;

/**
 * 定时器状态的监听：定时器在本地运行时，把开始、结束、暂停、恢复作为 timerState 事件送回页面；
 * 由脚本引擎运行时，timerState 由 TimerController 发出。
 */
public class ListenerWrapper {

    // The page's EventBridge target.
    public final String target;
    public final LoopTimer timer;

    public ListenerWrapper(String target, LoopTimer timer) {
        this.target = target;
        this.timer = timer;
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
        // A timer the engine runs never starts itself; TimerController has sent its state already.
        if (!timer.running && !timer.finished) return;
        Map<String, Object> values = new HashMap<>();
        values.put("name", name);
        values.put("state", state);
        EventBridge.instance.send(target, "timerState", values);
    }
}
