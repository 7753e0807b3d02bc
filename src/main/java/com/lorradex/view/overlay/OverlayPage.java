/*
 * Page that shows a content view either as the only child of a given FrameLayout container or,
 * once attachHost has been called, as a tagged overlay layer in a host group placed over an anchor
 * view. On both paths the content view is first removed from its current parent. onDetach removes
 * the tagged layer from the host group again. If neither setContainer nor attachHost has supplied
 * a group, showContent shows nothing.
 */
package com.lorradex.view.overlay;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.lorradex.ad.AdInfo;
import com.lorradex.ad.AdTask;
import com.lorradex.meta.ClassMeta;
import com.lorradex.render.RenderExtra;

@ClassMeta(ids = {0, 1, 849, 13})
public class OverlayPage extends Page {

    // tag that marks the overlay layout inside the host group
    private static final int OVERLAY_TAG = 2136934913;

    public FrameLayout container;
    // Only attachHost sets this, and no method here sets it back to false; it picks the overlay
    // path in showContent and enables cleanup in onDetach.
    public boolean attached;
    public ViewGroup hostGroup;

    public OverlayPage(AdInfo adInfo, AdTask adTask) {
        super(adInfo, adTask != null ? adTask.getTrackInfo() : null);
    }

    public void setContainer(FrameLayout container) {
        this.container = container;
    }

    public void attachHost(ViewGroup hostGroup) {
        this.attached = true;
        this.hostGroup = hostGroup;
    }


    @Override
    public void showContent(ViewGroup root, View anchor, View contentView, float[] weights, RenderExtra tnode) {

        // A null content view leaves everything unchanged.
        if (contentView == null) {
            return;
        }
        // This must come before either add, because a view can have only one parent.
        removeFromParent(contentView);
        if (attached) {
            addOverlay(anchor, contentView);
            return;
        }
        showInContainer(contentView);
    }

    private void removeFromParent(View view) {
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    private void showInContainer(View view) {
        if (container == null) {
            return;
        }
        // Clearing first makes the new view the container's only child.
        container.removeAllViews();
        container.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        view.setVisibility(View.VISIBLE);
    }

    private void addOverlay(View anchor, View view) {
        ViewGroup group = hostGroup;
        if (group == null) {
            return;
        }
        // Earlier overlays are removed so the group holds at most one.
        for (int i = group.getChildCount() - 1; i >= 0; i--) {
            // setTag boxes the int into an Integer, so equals compares the values.
            if (Integer.valueOf(OVERLAY_TAG).equals(group.getChildAt(i).getTag())) {
                group.removeViewAt(i);
            }
        }
        FrameLayout overlay = new FrameLayout(group.getContext());
        overlay.setTag(OVERLAY_TAG);
        overlay.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        view.setVisibility(View.VISIBLE);
        addOverlayAt(group, anchor, overlay);
    }

    private void addOverlayAt(ViewGroup group, View anchor, FrameLayout overlay) {
        // A missing anchor, or one not yet laid out with zero size, makes the overlay fill the
        // whole group.
        int width = anchor != null ? anchor.getWidth() : 0;
        int height = anchor != null ? anchor.getHeight() : 0;
        if (anchor == null || width <= 0 || height <= 0) {
            group.addView(overlay, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
           return;
        }
        int[] anchorLoc = {0, 0};
        int[] groupLoc = {0, 0};
        anchor.getLocationInWindow(anchorLoc);
        group.getLocationInWindow(groupLoc);
        // With the anchor at window (300, 500) and the group at (100, 200), the overlay gets
        // margins 200 left and 300 top and takes the anchor's width and height.
        int left = anchorLoc[0] - groupLoc[0];
        int top = anchorLoc[1] - groupLoc[1];
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
        params.setMargins(left, top, 0, 0);
        group.addView(overlay, params);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        ViewGroup group = hostGroup;
        if (!attached || group == null) {
            return;
        }
        // findViewWithTag also searches deeper descendants, so the parent check limits removal to
        // a direct child of the group.
        View overlay = group.findViewWithTag(OVERLAY_TAG);
        if (overlay != null && overlay.getParent() == group) {
            group.removeView(overlay);
        }
    }
}
