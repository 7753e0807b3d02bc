package com.lorradex.tracking;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The host's tab bar, as found in an Activity's views: a group of at least two visible children
 * of which exactly one is selected. Each child is a tab, named by its label.
 */
public final class Handle {

    // The tabs of the latest snapshot that found a bar, and the bar itself.
    public static volatile List<TabInfo> recentTabs = Collections.emptyList();
    public static volatile WeakReference<ViewGroup> tabBar;

    // The selected child of the bar, or -1 when the bar is gone or nothing is selected.
    public static int getSelectedIndex() {
        ViewGroup bar = currentBar();
        if (bar == null) {
            return -1;
        }
        List<TabInfo> tabs = recentTabs;
        for (TabInfo info : tabs) {
            View view = info.view.get();
            if (view != null && view.getParent() == bar && view.isSelected()) {
                return info.index;
            }
        }
        return -1;
    }

    // The tabs of a bar still attached to a window; empty otherwise.
    public static List<TabInfo> getTabs() {
        return currentBar() != null ? recentTabs : Collections.<TabInfo>emptyList();
    }

    // The tabs last found, whether or not their bar is still shown.
    public static List<TabInfo> getRecentTabs() {
        return recentTabs;
    }

    // Finds the tab bar in the Activity's window, keeps its tabs and binds them to TabTracker so a
    // click on a tab is recorded. Gives null when the window holds no tab bar.
    public static Snapshot takeSnapshot(Activity activity) {
        if (activity == null || activity.getWindow() == null) {
            return null;
        }
        View root = activity.getWindow().peekDecorView();
        ViewGroup bar = root instanceof ViewGroup ? findBar((ViewGroup) root) : null;
        if (bar == null) {
            return null;
        }
        List<TabInfo> tabs = new ArrayList<TabInfo>();
        int selected = -1;
        for (int i = 0; i < bar.getChildCount(); i++) {
            View child = bar.getChildAt(i);
            if (child.getVisibility() != View.VISIBLE) {
                continue;
            }
            if (child.isSelected()) {
                selected = tabs.size();
            }
            tabs.add(new TabInfo(tabs.size(), labelOf(child), child));
        }
        recentTabs = Collections.unmodifiableList(tabs);
        tabBar = new WeakReference<ViewGroup>(bar);
        for (TabInfo info : tabs) {
            TabTracker.bindTab(info.view.get(), info);
        }
        return new Snapshot(recentTabs, selected);
    }

    private static ViewGroup currentBar() {
        WeakReference<ViewGroup> ref = tabBar;
        ViewGroup bar = ref != null ? ref.get() : null;
        return bar != null && bar.isAttachedToWindow() ? bar : null;
    }

    // Depth first, so the first bar in drawing order wins.
    private static ViewGroup findBar(ViewGroup group) {
        int visible = 0;
        int selected = 0;
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child.getVisibility() == View.VISIBLE) {
                visible++;
                if (child.isSelected()) {
                    selected++;
                }
            }
        }
        if (visible >= 2 && selected == 1) {
            return group;
        }
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof ViewGroup) {
                ViewGroup found = findBar((ViewGroup) child);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    // The first text found in the tab, else its content description.
    private static String labelOf(View view) {
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (!TextUtils.isEmpty(text)) {
                return text.toString();
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                String label = labelOf(group.getChildAt(i));
                if (!TextUtils.isEmpty(label)) {
                    return label;
                }
            }
        }
        CharSequence description = view.getContentDescription();
        return TextUtils.isEmpty(description) ? null : description.toString();
    }

    /**
     * One tab: its place in the bar, its label and its view.
     */
    public static final class TabInfo {
        public final int index;
        public final String name;
        public final WeakReference<View> view;

        public TabInfo(int index, String name, View view) {
            this.index = index;
            this.name = name;
            this.view = new WeakReference<View>(view);
        }

        public String tabName() {
            return name != null ? name.trim() : null;
        }
    }

    /**
     * The tabs found in an Activity and the one selected when it was taken.
     */
    public static final class Snapshot {
        public final List<TabInfo> tabs;
        public final int index;

        public Snapshot(List<TabInfo> tabs, int index) {
            this.tabs = tabs;
            this.index = index;
        }
    }
}
