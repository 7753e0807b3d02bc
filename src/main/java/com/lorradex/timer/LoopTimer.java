/*
 * Fires a repeating trigger on the Android main looper: once configured and started, it calls
 * EventDispatcher.dispatch every duration milliseconds until its loop count runs out. configure
 * reads the name, start condition, pause mode, loop count and interval from config. It then starts
 * at once, or waits for the view to become visible or for a manual start(). Any set bit in
 * pauseFlags (no focus, not visible, manual) holds the timer by saving the milliseconds left
 * before the next tick, and clearing every bit reschedules that remainder. Registered listeners
 * get start, pause, resume and finish notices carrying eventName, and the finish notice is sent at
 * most once per run.
 */
package com.lorradex.timer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.View;

import com.lorradex.meta.ClassMeta;
import com.lorradex.util.IntParser;
import com.lorradex.util.MainLooperHandler;

import java.util.ArrayList;
import java.util.List;

@ClassMeta(
        ids = {0x0, 0x1, 0xBC, 0x15}
)
/**
 * LoopTimer
 * 循环事件：支持暂停/恢复、条件启动与延迟触发。
 */
public class LoopTimer extends TriggerEvent implements MainLooperHandler.MessageCallback {

    public int duration = 0;//触发间隔
    public int loopCount;//循环
    public String eventName = "";
    public int condition = 0;//条件：0立即开始，1可视后开始，2等待手动开始
    public int pauseMode = 0;//按位：1失去焦点暂停，2不可视暂停
    public int pauseFlags = 0;//暂停原因：1无焦点，2不可视，4手动

    // Delivers tick messages (what 1001) back to handleMessage on the main thread.
    public Handler handler = new MainLooperHandler(Looper.getMainLooper(), this);
    public int remainingLoops = 0;//剩余次数，负数表示无限
    public boolean waitingCondition = false;
    public boolean running = false;
    public boolean paused = false;
    // Uptime in milliseconds when the pending tick is due, so pauseTimer can work out how much of
    // the wait is left.
    public long targetTime = 0;
    // Milliseconds saved by pauseTimer and used as the first delay when the timer resumes.
    public int remainingDelay = 0;
    // Keeps the finish notice to one per run; start() refuses to run again once this is set, and
    // only startTimer clears it.
    public boolean finished = false;
    public final List<ListenerWrapper> listeners = new ArrayList<>();

    public LoopTimer(Context context) {
        super(context);
    }

    @Override
    public void refreshName() {
        super.refreshName();
        if (config != null) {
            Object nameValue = config.get("name");
            if (nameValue != null) {
                eventName = String.valueOf(nameValue);
            } else {
                eventName = "";
            }
        } else {
            eventName = "";
        }
    }

    @Override
    public boolean configure(Object... args) {
        if (config != null) {
            Object nameValue = config.get("name");
            if (nameValue != null) {
                eventName = String.valueOf(nameValue);
            } else {
                eventName = "";
            }
            Object conditionValue = config.get("condition");
            if (conditionValue != null) {
                condition = IntParser.parseInt(String.valueOf(conditionValue), 0);
            } else {
                condition = 0;
            }
            Object pauseModeValue = config.get("pauseMode");
            if (pauseModeValue != null) {
                pauseMode = IntParser.parseInt(String.valueOf(pauseModeValue), 0);
            } else {
                pauseMode = 0;
            }
            Object loopValue = config.get("loop");
            if (loopValue != null) {
                loopCount = IntParser.parseInt(String.valueOf(loopValue), 1);
            } else {
                loopCount = 1;
            }
            // For example, loop 3 gives 3 dispatches, while loop 0 or -5 gives -1, which
            // handleMessage keeps decrementing without ever reaching 0.
            remainingLoops = loopCount <= 0 ? -1 : loopCount;//配置<=0视为无限
            Object durationValue = config.get("duration");
            if(durationValue==null){
                duration=0;
            } else {
                duration= IntParser.parseInt(String.valueOf(durationValue), 0);
            }
        }
        // Condition 1 waits only while there is no view or the view is not VISIBLE, and
        // onVisibilityChanged later starts it. Condition 2 always waits for start(). Any other
        // value starts straight away.
        if (condition != 0) {
            if (condition == 1) {
                View view = host != null ? host.getView() : null;
                if (view == null || view.getVisibility() != View.VISIBLE) {
                    waitingCondition = true;
                    return true;
                }
            } else if (condition == 2) {
                waitingCondition = true;
                return true;
            }
        }
        startTimer();
        return true;
    }

    private void startTimer() {
        // Returning early stops a repeated configure or start from resetting the schedule of a
        // timer that is already running.
        if (running) {
            return;
        }
        running = true;
        waitingCondition = false;
        paused = false;
        remainingDelay = 0;
        finished = false;
        pauseFlags = 0;
        dispatchStart();
        // The first dispatch comes after one full interval, not at once. With duration 500 and
        // loop 3, ticks fall at 500, 1000 and 1500 ms.
        scheduleTick(duration);
        // Must follow scheduleTick: if the view is already hidden or unfocused, the pause saves a
        // remainder close to duration from the targetTime just set.
        updatePauseState();
    }

    /**
     * 可视状态变化入口：condition=1 时变为可视后开始；
     * pauseMode 含 2 时按可视状态暂停/恢复。
     *
     * @param visibility 视图的可见性
     */
    public void onVisibilityChanged(int visibility) {
        // Starting the timer here also runs updatePauseState through startTimer, and then the
        // pause handling below runs as well.
        if (condition == 1 && waitingCondition && visibility == View.VISIBLE) {
            startTimer();
        }
        if (!running) {
            return;
        }
        if ((pauseMode & 2) == 0) {
            return;
        }
        if (visibility == View.VISIBLE) {
            pauseFlags &= ~2;
        } else {
            pauseFlags |= 2;
        }
        updatePauseState();
    }

    public void start() {
        if (running || finished) {
            return;
        }
        startTimer();
    }

    public void stop() {
        // Also cancels a timer that is still waiting for its start condition, so it reports finish
        // even though it never ticked.
        if (!running && !waitingCondition) {
            return;
        }
        handler.removeMessages(1001);
        running = false;
        waitingCondition = false;
        paused = false;
        pauseFlags = 0;
        remainingDelay = 0;
        targetTime = 0;
        remainingLoops = 0;
        // Since finished stays set, a later start() does nothing, and only configure with a
        // satisfied condition can run it again.
        if (!finished) {
            finished = true;
            finishAfterDelay();
        }
    }

    public void pause() {
        if (!running) {
            return;
        }
        // Bit 4 marks a manual pause. A second pause() returns here, so listeners are not told
        // twice.
        if ((pauseFlags & 4) != 0) {
            return;
        }
        pauseFlags |= 4;
        pauseTimer();
        dispatchPause();
    }

    public void resume() {
        if (!running) {
            return;
        }
        if ((pauseFlags & 4) == 0) {
            return;
        }
        pauseFlags &= ~4;
        // The timer only reschedules when no other reason is left. If bit 2 is still set because
        // the view is hidden, it stays paused, yet listeners still get onResume.
        if (pauseFlags == 0 && paused) {
            resumeTimer();
        }
        dispatchResume();
    }

    /**
     * 焦点状态变化入口，pauseMode 含 1 时生效
     *
     * @param hasFocus 是否拥有焦点
     */
    public void onFocusChanged(boolean hasFocus) {

        if (!running) {
            return;
        }
        if ((pauseMode & 1) == 0) {
            return;
        }
        if (hasFocus) {
            pauseFlags &= ~1;
        } else {
            pauseFlags |= 1;
        }
        updatePauseState();
    }

    // Derives extra pause bits from the live view but never clears any. Bits are cleared only by
    // the focus, visibility and resume entry points, and a missing view adds no bits.
    private void updatePauseState() {
        if (!running) {
            return;
        }
        View view = host != null ? host.getView() : null;
        if ((pauseMode & 2) != 0 && view != null && view.getVisibility() != View.VISIBLE) {
            pauseFlags |= 2;
        }
        if ((pauseMode & 1) != 0 && view != null && !view.hasWindowFocus()) {
            pauseFlags |= 1;
        }
        if (pauseFlags != 0) {
            pauseTimer();
        } else {
            resumeTimer();
        }
    }

    private void scheduleTick(int delay) {
        // Removing the pending message first keeps at most one tick outstanding, and a negative
        // delay is treated as 0.
        handler.removeMessages(1001);
        int wait = Math.max(0, delay);
        targetTime = SystemClock.uptimeMillis() + wait;
        handler.sendEmptyMessageDelayed(1001, wait);
    }

    private void pauseTimer() {
        if (paused) {
            return;
        }
        long now = SystemClock.uptimeMillis();
        // For example, with targetTime 10500 and now 10200, remainingDelay becomes 300. An overdue
        // tick saves 0 and fires at once on resume.
        remainingDelay = (int) Math.max(0, targetTime - now);
        handler.removeMessages(1001);
        paused = true;
    }

    private void resumeTimer() {
        if (!paused) {
            return;
        }
        paused = false;
        int delay = remainingDelay;
        remainingDelay = 0;
        scheduleTick(delay);
    }


    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1001:
                // The dispatch happens before the count goes down, so loop 1 still gives exactly
                // one dispatch.
                EventDispatcher.dispatch(host, target, event.getParams(), event);
                remainingLoops--;
                if (remainingLoops < 0 && duration != 0) {//如果loop<=0且duration！=0不会主动结束
                    scheduleTick(duration);
                    return;
                }
                // With loop 3, remainingLoops goes 3→2 and 2→1 (both reschedule), then 1→0, which
                // falls through to the end of the run. With duration 0, any loop value ends after
                // the first dispatch.
                if (remainingLoops > 0 && duration != 0) {//循环并利用定时器定时
                    scheduleTick(duration);
                    return;
                }
                handler.removeMessages(1001);
                    running = false;
                    targetTime = 0;
                    if (!finished) {
                        finished = true;
                        finishAfterDelay();
                    }
                break;

        }
    }

    public void addListener(ListenerWrapper listener) {
        if (listener == null) {
            return;
        }
        // A listener already in the list, judged by equals, is not added again.
        if (listeners.contains(listener)) {
            return;
        }
        listeners.add(listener);
    }

    private void dispatchStart() {
        notifyStarted(eventName);
    }

    public void notifyStarted(String name) {
        if(listeners.isEmpty()){
            return;
        }
        // A null name falls back to the configured eventName.
        String value = name != null ? name : eventName;
        // Looping over a copy means a listener that adds another listener during its callback does
        // not disturb this loop.
        List<ListenerWrapper> copy = new ArrayList<>(listeners);
        for (ListenerWrapper listener : copy) {
            listener.onStart(value);
        }
    }

    private void finishAfterDelay() {
        notifyFinished(eventName);
    }

    public void notifyFinished(String name) {
        if(listeners.isEmpty()){
            return;
        }
        String value = name != null ? name : eventName;
        List<ListenerWrapper> copy = new ArrayList<>(listeners);
        for (ListenerWrapper listener : copy) {
            listener.onFinish(value);
        }
    }

    private void dispatchResume() {
        if(listeners.isEmpty()){
            return;
        }
        List<ListenerWrapper> copy = new ArrayList<>(listeners);
        for (ListenerWrapper listener : copy) {
            listener.onResume(eventName);
        }
    }

    private void dispatchPause() {
        if(listeners.isEmpty()){
            return;
        }
        List<ListenerWrapper> copy = new ArrayList<>(listeners);
        for (ListenerWrapper listener : copy) {
            listener.onPause(eventName);
        }
    }

    public String getTimerKey() {
        return eventName;
    }
}
