/*
 * Runs the trigger's actions when the recogniser registered under the trigger's name reports a
 * tap, then passes that name and the touch to the page callback, if one is set.
 */
package com.lorradex.timer;

import android.content.Context;
import android.view.MotionEvent;

import com.lorradex.trigger2.EventCallback;

/**
 * 点击触发器：由 tap 识别方判断一次点击，点击时执行动作并通知页面的 EventCallback。
 */
public class TapEvent extends TriggerEvent {

    public EventCallback callback;

    public TapEvent(Context context) {
        super(context);
    }

    public void setCallback(EventCallback callback) {
        this.callback = callback;
    }

    @Override
    public boolean onTouch(final MotionEvent motionEvent) {
        return handleTouch(motionEvent, null, new Fire() {
            @Override
            public void onTrigger() {
                // The actions are dispatched before the callback is told.
                super.onTrigger();
                if (callback != null) {
                    callback.onEvent(getName(), motionEvent);
                }
            }
        });
    }
}
