/*
 * Hands each touch to the recogniser of the trigger's name, and leaves it unconsumed when none is
 * registered.
 */
package com.lorradex.timer;

import android.content.Context;
import android.view.MotionEvent;

/**
 * 抬手触发器：由 touchEnd 识别方判断按住足够久后的抬手。
 */
public class TouchEndEvent extends TriggerEvent {

    public TouchEndEvent(Context context) {
        super(context);
    }

    @Override
    public boolean onTouch(MotionEvent motionEvent) {
        return handleTouch(motionEvent, null, new Fire());
    }
}
