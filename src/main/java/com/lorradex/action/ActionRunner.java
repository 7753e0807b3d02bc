package com.lorradex.action;

import com.lorradex.action2.AnimateThenNotifyAction;
import com.lorradex.download2.DownloadStatusCallback;
import com.lorradex.gesture.LongTapGesture;
import com.lorradex.gesture.SlideGesture;
import com.lorradex.gesture.TapGesture;
import com.lorradex.gesture.TouchEndGesture;
import com.lorradex.timer2.TimerController;
import com.lorradex.trigger2.ActionConfig;
import com.lorradex.view.BaseView;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * 一次动作的执行：由触发器命中后按动作名创建，execute 执行，finish 结束，cancel 撤销。
 * <p>
 * 动作名：levelEvent（关卡上报，type 为上报的事件）、animateThenNotify（播放动画后结束），
 * 以及识别方认领的名称（timer、downloadStatus、tap、longTap、touchEnd、slide）。
 */
public class ActionRunner {

    // The factory TriggerManager asks for each action; it runs nothing itself.
    public static final ActionRunner instance = new ActionRunner(null, null, null);

    // The recognisers, asked in this order which of them takes a name. Triggers of these names
    // and actions of these names both reach them.
    public static final List<ActionListener> LISTENERS = Collections.unmodifiableList(Arrays.<ActionListener>asList(
            new TimerController(EventBridge.instance),
            new TapGesture(),
            new LongTapGesture(),
            new TouchEndGesture(),
            new SlideGesture(),
            new DownloadStatusCallback()));

    // The page whose trigger runs the action. Actions look their targets up from it, so the
    // target view is the page as well.
    public final BaseView hostView;
    public final BaseView targetView;
    public final ActionConfig.ActionParamsBuilder builder;
    public final Map<String, Object> params;

    public ActionRunner(BaseView view, String trigger, ActionConfig.ActionParamsBuilder builder) {
        this.hostView = view;
        this.targetView = view;
        this.builder = builder;
        this.params = builder == null ? null : builder.getParams();
    }

    /**
     * 按动作名创建执行者
     *
     * @return 没有该名称的动作时返回 null
     */
    public ActionRunner create(BaseView page, String trigger, ActionConfig.ActionParamsBuilder builder) {
        if (builder == null || builder.getName() == null) return null;
        String name = builder.getName();
        switch (name) {
            case "levelEvent":
                return new LevelEventAction(page, trigger, builder, builder.getType());
            case "animateThenNotify":
                return new AnimateThenNotifyAction(page, trigger, builder);
            default:
                ActionListener listener = findListener(name);
                return listener == null ? null : new ProviderAction(page, trigger, builder, listener);
        }
    }

    /**
     * @return 认领该名称的识别方，没有时返回 null
     */
    public static ActionListener findListener(String name) {
        if (name == null) return null;
        for (ActionListener listener : LISTENERS) {
            if (listener.acceptsScenario(name)) return listener;
        }
        return null;
    }

    public void execute() {
    }

    public void finish() {
    }

    public void cancel() {
    }
}
