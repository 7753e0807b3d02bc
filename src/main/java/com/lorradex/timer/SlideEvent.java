package com.lorradex.timer;

import android.content.Context;
import android.view.MotionEvent;

import com.lorradex.trigger2.DataStore;

import java.util.HashMap;
import java.util.Map;

/**
 * 滑动触发器：由 slide 识别方判断滑动。页面数据中的 lastEventInView 一并交给识别方，
 * 供 inView 模式判断。
 */
public class SlideEvent extends TriggerEvent {

    public DataStore dataStore;

    public SlideEvent(Context context) {
        super(context);
    }

    public void setDataStore(DataStore dataStore) {
        this.dataStore = dataStore;
    }

    @Override
    public boolean onTouch(MotionEvent motionEvent) {
        Map<String, Object> extra = null;
        Object inView = dataStore == null ? null : dataStore.get("lastEventInView");
        // Without a stored value the recogniser takes the event as in view.
        if (inView instanceof Boolean) {
            extra = new HashMap<>();
            extra.put("lastEventInView", inView);
        }
        return handleTouch(motionEvent, extra, new Fire());
    }
}
