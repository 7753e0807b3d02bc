/*
 * Reports and shows the overlay template of one ad config. When overlays are enabled, the
 * constructor starts a render report with category 3 and writes the type id into the render and
 * detail events under ReportKeys.of(config). show() removes leftover views tagged "overlay_tag",
 * writes the first item's title and container type into those events, flushes the render report,
 * then creates, tracks and shows one ExtraPage per non-null item. The pages are kept in overlays
 * until dismiss() unhooks and detaches them.
 */
package com.lorradex.overlay;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.lorradex.ad.AdInfo;
import com.lorradex.ad.AdTemplates;
import com.lorradex.ad.OverlayTemplate;
import com.lorradex.ad.SessionMeta;
import com.lorradex.event.DetailEvent;
import com.lorradex.event.RenderEvent;
import com.lorradex.event.ReportEvent;
import com.lorradex.appinfo.AdIdentity;
import com.lorradex.listener.PageCallback;
import com.lorradex.meta.ClassMeta;
import com.lorradex.view.overlay.ExtraPage;
import com.lorradex.playback.PlayerRegistry;
import com.lorradex.playback.ShowTracker;
import com.lorradex.report.DetailReporter;
import com.lorradex.report.RenderReporter;
import com.lorradex.report.ReportKeys;
import com.lorradex.util.callback.EventEditor;

import java.util.ArrayList;
import java.util.List;

/**
 * Overlay 加载器.
 */
@ClassMeta(value = {0, 1, 1052, 5})
public class OverlayLoader {
    public AdInfo config;
    // Filled by show and emptied by dismiss; calling show more than once adds more pages.
    public List<ExtraPage> overlays;

    public PlayerRegistry registry;
    // Null unless the four-argument constructor is used; every page created by show receives these
    // values.
    public PageCallback callback;
    public Context context;

    public OverlayLoader(AdInfo config, PlayerRegistry registry) {
        this.config = config;
        this.registry = registry;
        this.overlays = new ArrayList<>();
        // Guards against a null config before the template check; a disabled template starts no
        // report.
        if (config != null && OverlayTemplate.isEnabled(config)) {
            String planId = String.valueOf(AdIdentity.getPlanId(config));
            String traceId = AdIdentity.getTraceId(config);
            // Fixed at 3 for overlays, while EasyPlayController uses 1 for easy play and 2 for
            // anything else.
            int adCategory = 3;
            String category = ReportKeys.of(config);

            RenderReporter.start(
                    config,
                    planId,
                    traceId,
                    adCategory,
                    category);

            // Read once so both editors write the same type id.
            int typeId = AdTemplates.getTypeId(this.config);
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
    public OverlayLoader(AdInfo config, PlayerRegistry registry, PageCallback callback, Context context) {
        this(config, registry);
        this.callback = callback;
        this.context = context;
    }

    public void show(ViewGroup maskContainer, View gameRoot) {
        clearOverlayTags(maskContainer, gameRoot);

        // The tag clearing above runs even when overlays are disabled.
        if (!OverlayTemplate.isEnabled(config)) return;

        final List<SessionMeta> items = OverlayTemplate.getItems(config);

        if (items == null || items.isEmpty()) return;

        // Only the first item feeds the report. If it is null, no title or container type is
        // written, but the flush still runs and the later items are still shown. Example: items
        // [null, A] flushes without a title and shows only A.
        if (items.get(0) != null) {
            RenderReporter.getInstance().update(ReportKeys.of(config), new EventEditor() {
                @Override
                public void edit(ReportEvent content) {
                    // items.get(0) is read when the editor runs, not when it is created.
                    if (content instanceof RenderEvent) {
                        ((RenderEvent) content).title = items.get(0).getTitle();
                        ((RenderEvent) content).containerType = items.get(0).getContainerType();
                    }
                }
            });

            DetailReporter.getInstance().update(ReportKeys.of(config), new EventEditor() {
                @Override
                public void edit(ReportEvent content) {
                    if (content instanceof DetailEvent) {
                        ((DetailEvent) content).title = items.get(0).getTitle();
                    }
                }
            });
        }
        // The flush comes after the updates, so the render event already has the first item's
        // title when it is sent.
        RenderReporter.flush(ReportKeys.of(config));

        for (SessionMeta m : items) {
            if (m == null) continue;

            ShowTracker.track(config, m);
            ExtraPage oltPlayer = new ExtraPage(config, registry, m);
            oltPlayer.setCallback(callback);
            oltPlayer.setContext(context);
            // Container type 0 places the page in maskContainer; any other value places it in
            // gameRoot.
            oltPlayer.show(maskContainer, (m.getContainerType() == 0) ? maskContainer : gameRoot);
            overlays.add(oltPlayer);
        }
    }

    /**
     * 清除罩子和游戏根布局中可能残留的带"overlay_tag"标签的Overlay视图.
     */
    private void clearOverlayTags(ViewGroup maskContainer, View gameRoot) {
        if (maskContainer != null) {
            // After a removal, i-- checks the same index again, because the next child has moved
            // into it.
            for (int i = 0; i < maskContainer.getChildCount(); i++) {
                View child = maskContainer.getChildAt(i);
                if ("overlay_tag".equals(child.getTag())) {
                    maskContainer.removeView(child);
                    i--;
                }
            }
        }
        // gameRoot is cleared only when it is a ViewGroup.
        if (gameRoot instanceof ViewGroup) {
            ViewGroup gameView = (ViewGroup) gameRoot;
            for (int i = 0; i < gameView.getChildCount(); i++) {
                View child = gameView.getChildAt(i);
                if ("overlay_tag".equals(child.getTag())) {
                    gameView.removeView(child);
                    i--;
                }
            }
        }
    }

    // Clears each page's callback and context before detaching it, then empties the list so a
    // repeated dismiss does nothing.
    public void dismiss() {
        for (ExtraPage overlay : overlays) {
            if (overlay != null) {
                overlay.setCallback(null);
                overlay.setContext(null);
                overlay.detach();
            }
        }
        overlays.clear();
    }

}
