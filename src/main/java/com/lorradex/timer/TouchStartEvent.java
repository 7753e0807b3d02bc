/*
 * Runs the trigger's actions on every ACTION_DOWN by itself, with no recogniser, and consumes only
 * those events.
 */
package com.lorradex.timer;

import android.content.Context;
import android.view.MotionEvent;

/**
 * 按下触发器：每次按下执行动作，其余触摸事件不处理。
 */
public class TouchStartEvent extends TriggerEvent {

    public TouchStartEvent(Context context) {
        super(context);
    }

    @Override
    public boolean onTouch(MotionEvent motionEvent) {
        if (motionEvent == null || motionEvent.getActionMasked() != MotionEvent.ACTION_DOWN) return false;
        // Stored so that getArgs returns this down event.
        this.args = new Object[]{motionEvent};
        EventDispatcher.dispatch(host, target, null, event);
        return true;
    }
}
