/*
 * Routes an event code plus its parameter array to one of three sinks, chosen by the constructor
 * flag and a boolean read from the parameters. When the flag is true, a set listener can claim
 * events. When it is false, only an interceptor can claim code 8001. Anything not claimed is
 * wrapped into a new event and passed to the handler function. Interceptor and listener are plain
 * mutable fields, so they should be set before dispatch runs.
 */
package com.lorradex.dispatch;

import android.util.SparseArray;

import com.bykv.vk.openvk.api.proto.PluginValueSet;
import com.lorradex.meta.ClassMeta;
import com.lorradex.of.EventBuilder;
import com.lorradex.plugin.PluginFactory;

import java.util.function.Function;

/**
 * 事件分发器
 */
@ClassMeta(value={0,1,164,26})
public class EventDispatcher {

    public final Function<SparseArray<Object>, Object> handler;
    // True selects listener mode and false selects interceptor mode; the single-argument
    // constructor picks false.
    public final boolean dispatchIfHandlerPresent;
    public InterceptorHandler interceptor;
    public DispatchListener listener;

    /**
     * 设置拦截处理器
     */
    public void setInterceptor(InterceptorHandler interceptor) {
        this.interceptor = interceptor;
    }

    /**
     * 设置分发监听器
     */
    public void setListener(DispatchListener listener) {
        this.listener = listener;
    }

    public EventDispatcher(Function<SparseArray<Object>, Object> handler) {
        this(handler, false);
    }

    public EventDispatcher(Function<SparseArray<Object>, Object> handler,
            boolean dispatchIfHandlerPresent) {
        this.handler = handler;
        this.dispatchIfHandlerPresent = dispatchIfHandlerPresent;
    }

    /**
     * 通知分发完成
     */
    public void notifyDone() {
        if (listener != null) {
            listener.onDone();
        }
    }

    /**
     * 分发事件
     */
    public void dispatch(int eventCode, SparseArray<Object> paramSet) {
        PluginValueSet param = PluginFactory.from(paramSet).values();

        // This value decides the branch in both modes, and it is read from the parameter set
        // itself.
        boolean hasData = param.booleanValue(-999903);

        if (dispatchIfHandlerPresent) {
            // 尝试分发到监听器
            if (tryDeliver(eventCode, paramSet, hasData)) {
                return;
            }
        } else {
            // 尝试拦截
            if (tryIntercept(eventCode, paramSet, hasData)) {
                return;
            }
        }
        // Reached when neither mode claimed the event, for example code 8002 in interceptor mode,
        // or any event in listener mode with no listener set.
        handleUnhandled(eventCode, paramSet);
    }

    /**
     * 尝试拦截
     */
    private boolean tryIntercept(int eventCode, SparseArray<Object> paramSet,
            boolean hasData) {
        if (hasData && eventCode == 8001 && interceptor != null) {
            interceptor.handle(true);
            return true;
        }
        return false;
    }

    /**
     * 尝试分发到监听器
     */
    private boolean tryDeliver(int eventCode, SparseArray<Object> paramSet,
            boolean hasData) {
        // Without a listener nothing is claimed, so the event falls through to the handler.
        if (listener == null) {
            return false;
        }

        if (hasData && eventCode == 8001) {
            listener.onIntercept(eventCode, paramSet);
            return true;
        }

        // Every data-less event is claimed here whatever its code; only data events other than
        // 8001 fall through.
        if (!hasData) {
            listener.onDeliver(eventCode, paramSet);
            return true;
        }

        return false;
    }

    /**
     * 处理未处理的事件（回调）
     */
    private void handleUnhandled(int eventCode, SparseArray<Object> paramSet) {
        if (handler != null) {
            // The original parameters are nested under one key of the new event rather than
            // merged. The handler's return value is discarded, and a null handler drops the event
            // silently.
            SparseArray<Object> event = EventBuilder.newBuilder()
                    .id(eventCode)
                    .withClass(Void.class)
                    .put(-99999979, paramSet)
                    .build();
            handler.apply(event);
        }
    }
}
