package com.lorradex.action;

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
import java.util.HashMap;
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

    // Actions by name, made by class name: an action whose package is not in the build is not
    // found. A constructor with a fourth String takes the action's type.
    public static final Map<String, String> ACTIONS = new HashMap<>();

    static {
        ACTIONS.put("levelEvent", "com.lorradex.action.LevelEventAction");
        ACTIONS.put("animateThenNotify", "com.lorradex.action2.AnimateThenNotifyAction");
    }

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
        String className = ACTIONS.get(name);
        if (className != null) {
            return newAction(className, page, trigger, builder);
        }
        ActionListener listener = findListener(name);
        return listener == null ? null : new ProviderAction(page, trigger, builder, listener);
    }

    private static ActionRunner newAction(String className, BaseView page, String trigger,
                                          ActionConfig.ActionParamsBuilder builder) {
        try {
            Class<? extends ActionRunner> type = Class.forName(className).asSubclass(ActionRunner.class);
            try {
                return type.getConstructor(BaseView.class, String.class, ActionConfig.ActionParamsBuilder.class,
                        String.class).newInstance(page, trigger, builder, builder.getType());
            } catch (NoSuchMethodException e) {
                return type.getConstructor(BaseView.class, String.class, ActionConfig.ActionParamsBuilder.class)
                        .newInstance(page, trigger, builder);
            }
        } catch (ReflectiveOperationException | ClassCastException e) {
            return null;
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
