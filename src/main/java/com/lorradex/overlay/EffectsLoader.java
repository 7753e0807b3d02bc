/*
 * Shows one FramePage for each item in the effects template and, on request, creates a ContentHost
 * for the content item. Every page it creates goes into players with the callback and context
 * given to the full constructor, so release() can unhook and detach them all. show() first removes
 * leftover views tagged "effects_tag", even when effects are disabled.
 */
package com.lorradex.overlay;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.lorradex.ad.AdInfo;
import com.lorradex.ad.EffectsTemplate;
import com.lorradex.ad.SessionMeta;
import com.lorradex.listener.PageCallback;
import com.lorradex.meta.ClassMeta;
import com.lorradex.view.overlay.ContentHost;
import com.lorradex.view.overlay.FramePage;
import com.lorradex.view.overlay.Page;
import com.lorradex.playback.PlayerRegistry;
import com.lorradex.playback.ShowTracker;

import java.util.ArrayList;
import java.util.List;

/**
 * 效果页加载容器，管理 {@link FramePage} 与 {@link ContentHost}.
 */
@ClassMeta(value = {0, 1, 1052, 8})
public class EffectsLoader {

    public final AdInfo config;
    public final PlayerRegistry registry;
    // Shared by show and addEffect and emptied only by release; pages from repeated show calls
    // pile up here until then.
    public final List<Page> players;

    public EffectsLoader(AdInfo config, PlayerRegistry registry) {
        this.config = config;
        this.registry = registry;
        this.players = new ArrayList<>();
    }

    // Stay null with the two-argument constructor, and pages then get null callback and context.
    public PageCallback callback;
    public Context context;

    /** 完整构造 — 在构造阶段设置回调和 context。 */
    public EffectsLoader(AdInfo config, PlayerRegistry registry, PageCallback callback, Context context) {
        this(config, registry);
        this.callback = callback;
        this.context = context;
    }

    public void show(ViewGroup maskContainer, View gameRoot) {
        clearTags(maskContainer, gameRoot);

        // Clearing has already run, so a disabled config still removes old effect views.
        if (!EffectsTemplate.isEnabled(config)) return;

        List<SessionMeta> items = EffectsTemplate.getItems(config);
        if (items == null || items.isEmpty()) return;

        for (SessionMeta m : items) {
            if (m == null) continue;

            ShowTracker.track(config, m);

            FramePage player = new FramePage(config, registry, m);
            player.setCallback(callback);
            player.setContext(context);
            // Container type 0 places the page in maskContainer; any other value places it in
            // gameRoot.
            player.show(maskContainer, (m.getContainerType() == 0) ? maskContainer : gameRoot);
            players.add(player);
        }
    }

    // The ContentHost is tracked, registered for release and returned, but it is not shown here;
    // it returns null when there is no content item.
    public ContentHost addEffect() {
        SessionMeta item = EffectsTemplate.getContentItem(config);
        if (item == null) return null;

        ShowTracker.track(config, item);

        ContentHost player = new ContentHost(config, registry, item);
        player.setCallback(callback);
        player.setContext(context);
        players.add(player);
        return player;
    }

    private void clearTags(ViewGroup maskContainer, View gameRoot) {
        clearEffectTags(maskContainer);
        if (gameRoot instanceof ViewGroup) {
            clearEffectTags((ViewGroup) gameRoot);
        }
    }

    /**
     * 清除容器中的 "effects_tag" 标签子 view.
     */
    private void clearEffectTags(ViewGroup container) {
        if (container == null) return;
        // i-- checks the same index again after a removal, because the later children have moved
        // down by one.
        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            if ("effects_tag".equals(child.getTag())) {
                container.removeView(child);
                i--;
            }
        }
    }

    // Callback and context are cleared before each detach, then the list is emptied, so a second
    // release finds nothing to do.
    public void release() {
        for (Page player : players) {
            if (player != null) {
                player.setCallback(null);
                player.setContext(null);
                player.detach();
            }
        }
        players.clear();
    }

}
