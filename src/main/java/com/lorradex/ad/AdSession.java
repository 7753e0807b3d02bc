package com.lorradex.ad;

import android.content.Context;
import android.view.View;

import com.lorradex.admodel.AdClickHandler;
import com.lorradex.session.AdSessionCache;

import java.util.concurrent.ConcurrentHashMap;

/**
 * One binding of an ad to a view: the ad, the tag it is reported under and its slot type, with
 * the components the binding uses, one per class, made on first use. A new session is registered
 * with the ad session cache.
 */
public class AdSession {
    public final Context context;
    public final AdInfo adInfo;
    public final String key;
    public final int type;
    public final ConcurrentHashMap<Class<?>, Object> components = new ConcurrentHashMap<>();
    public View view;

    public AdSession(Context context, AdInfo adInfo, String key, int type) {
        this.context = context;
        this.adInfo = adInfo;
        this.key = key;
        this.type = type;
        AdSessionCache.getInstance().addSession(adInfo);
    }

    // Components are made through their no-argument constructor; null for a class that has none.
    public <T> T getComponent(Class<T> componentClass) {
        Object component = components.get(componentClass);
        if (component == null) {
            try {
                component = componentClass.getDeclaredConstructor().newInstance();
            } catch (Exception e) {
                return null;
            }
            Object earlier = components.putIfAbsent(componentClass, component);
            if (earlier != null) {
                component = earlier;
            }
        }
        return componentClass.cast(component);
    }

    // A click on the view goes to the handler with this session.
    public void bind(View view, final AdClickHandler handler) {
        this.view = view;
        if (view == null || handler == null) {
            return;
        }
        view.setOnClickListener(v -> handler.onClick(this, v));
    }
}
