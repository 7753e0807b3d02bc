/*
 * Holds one ad config and builds at most one page for it: a RunnablePage for easy-play configs,
 * otherwise an EffectsPage for effects configs, otherwise neither. When reporting is enabled, the
 * constructor starts a render report and writes the type id into the render and detail events
 * stored under ReportKeys.of(config). load() picks the session item for easy play, and show()
 * later adds title and container type to those events, flushes the render report, tracks the show
 * and displays the page. getController, configure and stop forward to whichever page exists.
 */
package com.lorradex.overlay;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.lorradex.ad.AdInfo;
import com.lorradex.ad.AdTemplates;
import com.lorradex.ad.SessionMeta;
import com.lorradex.event.DetailEvent;
import com.lorradex.event.RenderEvent;
import com.lorradex.event.ReportEvent;
import com.lorradex.appinfo.AdIdentity;
import com.lorradex.listener.PageCallback;
import com.lorradex.meta.ClassMeta;
import com.lorradex.options.DisplayOptions;
import com.lorradex.page.EffectsPage;
import com.lorradex.view.overlay.RunnablePage;
import com.lorradex.playback.PlaybackListener;
import com.lorradex.playback.PlayerRegistry;
import com.lorradex.playback.RememberedItemStore;
import com.lorradex.playback.ShowTracker;
import com.lorradex.report.DetailReporter;
import com.lorradex.report.RenderReporter;
import com.lorradex.report.ReportKeys;
import com.lorradex.util.callback.EventEditor;

import java.util.List;

/**
 * EasyPlayController - 统一简单效果播放控制器
 * 根据配置选择执行 EasyPlayer 或 EffectsPlayer
 */
@ClassMeta(value = {0, 1, 1052, 26})
public class EasyPlayController {

    // Public and not final, and it is read again on every call, so the mode checks in show and
    // getController use whatever config holds at that moment.
    public AdInfo config;
    public RunnablePage easyPlayer;
    public EffectsPage effectPlayer;

    // Stays null until load finds an item; playEasy calls load itself when it is still null.
    public SessionMeta currentItem;

    // Easy play wins over effects: if both checks pass, only easyPlayer is created, and if neither
    // passes both page fields stay null.
    public EasyPlayController(AdInfo config, PlayerRegistry registry) {
        this.config = config;
        if (AdTemplates.isEasyPlay(this.config)) {
            easyPlayer = new RunnablePage(this.config, registry);
        } else if (AdTemplates.isEffects(this.config)) {
            effectPlayer = new EffectsPage(this.config, registry);
        }

        // The null check only guards the reporting block; the template checks above already
        // received config.
        if (config != null && AdTemplates.isReportEnabled(config)) {
            String planId = String.valueOf(AdIdentity.getPlanId(config));
            String traceId = AdIdentity.getTraceId(config);
            // 1 for easy play and 2 for everything else, which includes effects configs and
            // configs that match neither mode.
            int adCategory = AdTemplates.isEasyPlay(config)
                    ? 1 : 2;
            String category = ReportKeys.of(config);

            RenderReporter.start(
                    config,
                    planId,
                    traceId,
                    adCategory,
                    category);

            // Read once here so both anonymous editors capture the same value.
            int typeId = AdTemplates.getTypeId(this.config);
            // The editor changes only RenderEvent instances; any other ReportEvent under this key
            // is left alone.
            RenderReporter.getInstance().update(ReportKeys.of(config), new EventEditor() {
                @Override
                public void edit(ReportEvent content) {
                    if (content instanceof RenderEvent) {
                        ((RenderEvent) content).typeId = typeId;
                    }
                }
            });

            DetailReporter.getInstance().update(ReportKeys.of(config), new EventEditor() {
                @Override
                public void edit(ReportEvent content) {
                    if (content instanceof DetailEvent) {
                        ((DetailEvent) content).typeId = typeId;
                    }
                }
            });
        }
    }

    /**
     * 完整构造 — 在构造阶段设置回调和 context。
     */
    public EasyPlayController(AdInfo config, PlayerRegistry registry, PageCallback callback, Context context) {
        // Callback and context go only to an easy-play page; an EffectsPage built by this
        // constructor does not receive them here.
        this(config, registry);
        if (easyPlayer != null) {
            easyPlayer.setCallback(callback);
            easyPlayer.setContext(context);
        }
    }

    public void load() {
        // Non-easy-play configs leave currentItem untouched.
        if (!AdTemplates.isEasyPlay(config)) return;

        currentItem = resolveItem(AdTemplates.isRememberEnabled(config));

        // With no item, the page gets no session and currentItem stays null, so the next playEasy
        // calls load again.
        if (currentItem != null && easyPlayer != null) {
            easyPlayer.setSession(currentItem);
        }
    }

    public void show(ViewGroup maskContainer, View gameRoot) {
        // A null container returns before anything else, so tagged leftovers in gameRoot are not
        // cleared either.
        if (maskContainer == null) return;

        // View.post runs the block later on the UI thread, so the clearing and the mode choice
        // happen when it runs, not when show is called.
        maskContainer.post(new Runnable() {
            @Override
            public void run() {
                // 清除罩子和游戏根布局中可能残留的带"easy_play_tag"标签的EasyPlay视图
                clearEasyPlayTags(maskContainer, gameRoot);

                if (AdTemplates.isEasyPlay(config)) {
                    playEasy(maskContainer, gameRoot);
                } else if (AdTemplates.isEffects(config)) {
                    playEffects(maskContainer, gameRoot);
                }
            }
        });
    }

    // Runs inside the posted block from show. Reporting, show tracking and remembering all happen
    // before the page is shown, and they also happen when easyPlayer is null.
    private void playEasy(ViewGroup maskContainer, View gameRoot) {
        // Lets show work without an earlier load; the second check is needed because load can
        // still leave currentItem null.
        if (currentItem == null) {
            load();
        }
        if (currentItem == null) return;

        // A local copy for the editors, so they write the title of the item chosen here.
        SessionMeta meta = currentItem;

        RenderReporter.getInstance().update(ReportKeys.of(config), new EventEditor() {
            @Override
            public void edit(ReportEvent content) {
                if (content instanceof RenderEvent) {
                    ((RenderEvent) content).title = meta.getTitle();
                    ((RenderEvent) content).containerType = meta.getContainerType();
                }
            }
        });

        DetailReporter.getInstance().update(ReportKeys.of(config), new EventEditor() {
            @Override
            public void edit(ReportEvent content) {
                if (content instanceof DetailEvent) {
                    ((DetailEvent) content).title = meta.getTitle();
                }
            }
        });
        // The flush comes after both updates, so the render event for this key already holds the
        // title and container type when it is flushed.
        RenderReporter.flush(ReportKeys.of(config));

        ShowTracker.track(config, currentItem);

        // The title is stored only in remember mode, the same flag load uses to read it back.
        if (AdTemplates.isRememberEnabled(config)) {
            persistTitle(currentItem);
        }

        // Container type 0 places the page in maskContainer, and any other value places it in
        // gameRoot; the first argument is maskContainer in both cases.
        boolean useMaskContainer = currentItem.getContainerType() == 0;
        if (easyPlayer != null) {
            easyPlayer.show(maskContainer, useMaskContainer ? maskContainer : gameRoot);
        }
    }

    // Order of choice: remember mode off returns the default item; on, the stored item for this
    // config wins; otherwise the first listed item is used, and an empty list gives null. Example:
    // remember on, nothing stored, items [A, B] gives A.
    private SessionMeta resolveItem(boolean enabled) {
        if (!enabled) return AdTemplates.getDefaultItem(config);

        SessionMeta meta = RememberedItemStore.getInstance().get(config);

        if (meta != null) {
            return meta;
        }

        List<SessionMeta> items = AdTemplates.getItems(config);
        if (items.isEmpty()) return null;

        return items.get(0);
    }

    // Nothing is stored immediately: a task that puts the title under the config's type id is
    // handed to the easy-play page, which decides when it runs. Title and type id are read now, so
    // later changes to the item are not seen. With no easyPlayer, nothing is stored.
    private void persistTitle(SessionMeta item) {
        final String title = item.getTitle();
        final int typeId = AdTemplates.getTypeId(config);
        if (easyPlayer != null) {
            easyPlayer.setTask(new Runnable() {
                @Override
                public void run() {
                    RememberedItemStore.getInstance().put(typeId, title);
                }
            });
        }
    }

    // Unlike playEasy there is no load step or remember mode: the effect item is read from the
    // config on each call, and a null item returns before any reporting.
    private void playEffects(ViewGroup maskContainer, View gameRoot) {
        final AdTemplates.EffectItem item = AdTemplates.getEffectItem(config);
        if (item == null) return;

        RenderReporter.getInstance().update(ReportKeys.of(config), new EventEditor() {
            @Override
            public void edit(ReportEvent content) {
                if (content instanceof RenderEvent) {
                    ((RenderEvent) content).title = item.getTitle();
                    ((RenderEvent) content).containerType = item.getContainerType();
                }
            }
        });

        DetailReporter.getInstance().update(ReportKeys.of(config), new EventEditor() {
            @Override
            public void edit(ReportEvent content) {
                if (content instanceof DetailEvent) {
                    ((DetailEvent) content).title = item.getTitle();
                }
            }
        });
        RenderReporter.flush(ReportKeys.of(config));

        ShowTracker.track(config, item);
        // The same placement rule as playEasy: type 0 uses the mask container, and anything else
        // uses gameRoot.
        boolean useMaskContainer = item.getContainerType() == 0;
        if (effectPlayer != null) {
            effectPlayer.show(maskContainer, useMaskContainer ? maskContainer : gameRoot);
        }
    }

    /**
     * 清除罩子和游戏根布局中可能残留的带"easy_play_tag"标签的EasyPlay视图.
     */
    private void clearEasyPlayTags(ViewGroup maskContainer, View gameRoot) {
        // Removing a child moves the later children down one index, so i-- makes the loop check
        // the same index again. Example: children [tag, tag, x] become [tag, x] at i=0 and then
        // [x], and no tagged view is skipped.
        if (maskContainer != null) {
            for (int i = 0; i < maskContainer.getChildCount(); i++) {
                View child = maskContainer.getChildAt(i);
                if ("easy_play_tag".equals(child.getTag())) {
                    maskContainer.removeView(child);
                    i--;
                }
            }
        }
        // gameRoot is cleared only when it is a ViewGroup; a plain View has no children to remove.
        if (gameRoot instanceof ViewGroup) {
            ViewGroup gameView = (ViewGroup) gameRoot;
            for (int i = 0; i < gameView.getChildCount(); i++) {
                View child = gameView.getChildAt(i);
                if ("easy_play_tag".equals(child.getTag())) {
                    gameView.removeView(child);
                    i--;
                }
            }
        }
    }

    // Returns the listener of the page that matches the current mode; in any other case it returns
    // a new listener on each call whose methods all do nothing.
    public PlaybackListener getController() {
        if (AdTemplates.isEasyPlay(config) && easyPlayer != null) {
            return easyPlayer.getListener();
        }
        if (AdTemplates.isEffects(config) && effectPlayer != null) {
            return effectPlayer.getListener();
        }
        return new PlaybackListener() {
            @Override public void onProgress(int percent) {}
            @Override public void onStart() {}
            @Override public void onPause() {}
            @Override public void onPositionChanged(int position, long duration) {}
            @Override public void onResume() {}
            @Override public void onStop() {}
            @Override public void onComplete() {}
            @Override public void onLoaded(boolean success) {}
            @Override public void onClick() {}
            @Override public void onClose() {}
            @Override public void onError() {}
            @Override public void onTimeUpdate(long elapsed, long total) {}
            @Override public void onMuteChanged(boolean muted) {}
        };
    }

    // Forwards to both fields, but the constructor creates at most one of them.
    public void configure(DisplayOptions v, int delaySeconds) {
        if (effectPlayer != null) effectPlayer.configure(v, delaySeconds);
        if (easyPlayer != null) easyPlayer.configure(v, delaySeconds);
    }

    // Detaches whichever page exists; the fields and currentItem keep their values.
    public void stop() {
        if (easyPlayer != null) easyPlayer.detach();
        if (effectPlayer != null) effectPlayer.detach();
    }
}
