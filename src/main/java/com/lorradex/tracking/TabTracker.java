/*
 * Tracks which tab of the current screen is selected and hands out its name. The selection arrives
 * three ways: accessibility delegates that bindTab installs on every view of a tab (clicks and
 * selections set the index and name), refreshTabIndex polling Handle.getSelectedIndex while
 * pending is set and the current view is visible, and a one-time snapshot of the current Activity.
 * getCurrentTab resolves on the spot on the main thread; on other threads it returns the cached
 * name and queues refreshTask on TaskExecutor. A cached name stays fresh for 15 seconds, and the
 * fallback name is "Tab-" plus the index.
 */
package com.lorradex.tracking;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;

import android.support.annotation.MainThread;
import com.lorradex.executor.TaskExecutor;
import com.lorradex.meta.ClassMeta;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

@ClassMeta(value = {0, 1, 339, 5})
public final class TabTracker {

    private static final String PREFIX = "Tab-";

    // A generic "Tab-" name is accepted as fresh only after this many consecutive resolutions
    // returned it.
    private static final int REPEAT_LIMIT = 3;

    // 15 seconds, measured from lastTabTime.
    private static final long EXPIRE_MS = 15000;

    // Set by the compare-and-set in getCurrentTab and cleared when refreshTask starts, so at most
    // one refresh is queued at a time.
    public static final AtomicBoolean updating = new AtomicBoolean(false);

    // Makes tryInitFromActivity run once until reset clears it.
    public static final AtomicBoolean scheduled = new AtomicBoolean(false);

    // Weak keys let views be collected; bindTab maps each view and all its descendants to the same
    // tab info.
    public static final Map<View, Handle.TabInfo> viewTabs = new WeakHashMap<>();

    public static final Map<View, Boolean> delegateInstalled = new WeakHashMap<>();

    // Scratch rectangle reused by isViewVisible, so it must only be used from one thread.
    public static final Rect visibleRect = new Rect();
    public static WeakReference<View> currentView;

    public static Field delegateField;

    // Once reflection fails, it is never retried, and pre-Q lookups return null from then on.
    public static boolean reflectionFailed = false;

    public static volatile int tabIndex = -1;
    public static volatile String currentTab = null;
    // refreshTabIndex does nothing until this is set.
    public static boolean pending = false;

    public static long lastTabTime = 0;

    public static int tabRepeat = 0;

    // Time of the last accepted click or select event, shared by all delegates for a 300 ms
    // debounce.
    public static long lastEventTime = 0;

    @MainThread
    public static void reset() {
        // Leaves viewTabs and currentView in place, but clearing delegateInstalled lets bindTab
        // reconsider views; the instanceof check in installDelegate still prevents double
        // wrapping.
        tabIndex = -1;
        pending = false;
        clearTab();
        scheduled.set(false);
        tabRepeat = 0;
        delegateInstalled.clear();
    }

    @MainThread
    public static int getTabIndex() {
        return tabIndex;
    }

    @MainThread
    public static void setTabIndex(int index) {
        tabIndex = index;
        setCurrentTab(tabNameAt(index));
    }

    @MainThread
    public static void clearViews() {
        viewTabs.clear();
    }

    @MainThread
    public static void markPending() {
        pending = true;
    }

    @MainThread
    public static void clearPending() {
        pending = false;
    }

    // Off the main thread the cached value is returned and a refresh is posted.
    public static String getCurrentTab() {
        if (isMainThread()) {
            return resolveTab();
        }
        long now = System.currentTimeMillis();
        String current = currentTab;
        // Off the main thread, freshness checks only age, ignoring the "Tab-" repeat rule that
        // resolveTab applies.
        boolean fresh = current != null && (now - lastTabTime) < EXPIRE_MS;
        // compareAndSet makes only one of several concurrent callers queue the task.
        if (!fresh && updating.compareAndSet(false, true)) {
            TaskExecutor.execute(refreshTask);
        }
        // A stale non-null name is still returned. When nothing is cached, the name is built from
        // tabIndex: for example, index 2 with recent tab "Home" gives "Home-Tab-2", and an index
        // below 0 gives "".
        return fresh ? current : (current != null ? current : safe(buildTabName()));
    }

    @MainThread
    public static void setCurrentView(View view) {
        currentView = view != null ? new WeakReference<>(view) : null;
    }

    @MainThread
    public static void clearTab() {
        currentTab = null;
        lastTabTime = 0;
        tabRepeat = 0;
    }

    @MainThread
    public static void refreshTabIndex() {
        if (!pending) {
            return;
        }
        if (!isViewVisible()) {
            return;
        }
        int index = Handle.getSelectedIndex();
        if (index < 0) {
            return;
        }
        // An unchanged index returns without touching currentTab, so its 15-second clock is not
        // renewed here.
        boolean updated = index != tabIndex;
        boolean empty = tabIndex < 0;
        if (updated) {
            tabIndex = index;
        } else if (!empty) {
            return;
        }
        setCurrentTab(tabNameAt(index));
    }

    @MainThread
    public static void bindTab(View view, Handle.TabInfo info) {
        if (view == null) {
            return;
        }
        // Every descendant gets the same info and its own delegate, so a click on any child
        // resolves to this tab.
        viewTabs.put(view, info);
        installDelegate(view);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            int count = group.getChildCount();
            for (int i = 0; i < count; i++) {
                bindTab(group.getChildAt(i), info);
            }
        }
    }

    // A generic "Tab-" name is re-resolved until it has been seen REPEAT_LIMIT times in a row.
    @MainThread
    private static String resolveTab() {
        long now = System.currentTimeMillis();
        String current = currentTab;
        boolean prefixed = current != null && current.startsWith(PREFIX);
        boolean expired = prefixed && tabRepeat >= REPEAT_LIMIT;
        // Fresh means under 15 s and either a specific name or a "Tab-" name seen REPEAT_LIMIT
        // times. Example: "Tab-1" with tabRepeat 2 is re-resolved; if it is still "Tab-1",
        // tabRepeat becomes 3, and the next call within 15 s returns it directly.
        boolean fresh = current != null && (!prefixed || expired) && (now - lastTabTime) < EXPIRE_MS;
        if (fresh) {
            return current;
        }
        refreshTabIndex();
        // The Activity snapshot is tried only when no name exists and Handle has no tabs.
        if (currentTab == null && (Handle.getTabs() == null || Handle.getTabs().isEmpty())) {
            tryInitFromActivity();
        }
        String next = safe(currentTab);
        if (next.startsWith(PREFIX)) {
            if (prefixed) {
                tabRepeat++;
            } else {
                tabRepeat = 1;
            }
        } else {
            tabRepeat = 0;
        }
        // currentTab is stored non-null and its timestamp renewed even when the name is unchanged.
        currentTab = next;
        lastTabTime = now;
        return next;
    }

    @MainThread
    private static void tryInitFromActivity() {
        if (scheduled.get()) {
            return;
        }
        // Set before the work, so a missing activity or a failure still blocks retries until
        // reset.
        scheduled.set(true);
        try {
            Activity activity = Player.getCurrentActivity();
            if (activity == null) {
                return;
            }
            Handle.Snapshot snapshot = Handle.takeSnapshot(activity);
            boolean ok = snapshot != null && snapshot.tabs != null && !snapshot.tabs.isEmpty();
            if (ok && snapshot.index >= 0 && snapshot.index < snapshot.tabs.size()) {
                // pending is set so that later refreshTabIndex polls keep the selection current.
                pending = true;
                setTabIndex(snapshot.index);
            }
        } catch (Throwable ignored) {
        }
    }

    private static String buildTabName() {
        int index = tabIndex;
        if (index < 0) {
            return null;
        }
        // Uses Handle.getRecentTabs and info.name, a different list and field from tabNameAt's.
        List<Handle.TabInfo> list = Handle.getRecentTabs();
        if (list != null && index < list.size() && list.get(index) != null) {
            Handle.TabInfo info = list.get(index);
            String name = info.name;
            if (!TextUtils.isEmpty(name)) {
                return name + "-" + PREFIX + index;
            }
        }
        return PREFIX + index;
    }

    private static String safe(String value) {
        return value == null ? "" : value;
    }

    @MainThread
    private static void setCurrentTab(String name) {
        // Null becomes "", which lacks the prefix and therefore counts as a specific name that
        // resolveTab returns while fresh.
        currentTab = name != null ? name : "";
        lastTabTime = System.currentTimeMillis();
    }

    private static boolean isMainThread() {
        return Thread.currentThread() == Looper.getMainLooper().getThread();
    }

    @MainThread
    private static boolean isViewVisible() {
        WeakReference<View> ref = currentView;
        if (ref == null) {
            return false;
        }
        View view = ref.get();
        if (view == null) {
            return false;
        }
        if (!view.isAttachedToWindow()) {
            return false;
        }
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        // Zero-sized views count as hidden; getGlobalVisibleRect returns false when the view is
        // entirely clipped.
        if (view.getWidth() <= 0 || view.getHeight() <= 0) {
            return false;
        }
        return view.getGlobalVisibleRect(visibleRect);
    }

    public static String tabNameAt(int index) {
        // Example: index 4 with three tabs, or any negative index, falls back to "Tab-" plus the
        // index, such as "Tab-4".
        String fallback = PREFIX + index;
        List<Handle.TabInfo> list = Handle.getTabs();
        if (list != null && index >= 0 && index < list.size()) {
            String tabName = list.get(index).tabName();
            if (!TextUtils.isEmpty(tabName)) {
                return tabName;
            }
        }
        return fallback;
    }

    @MainThread
    private static void installDelegate(View view) {
        if (delegateInstalled.containsKey(view)) {
            return;
        }
        View.AccessibilityDelegate existing = getAccessibilityDelegate(view);
        // Stops a view from being wrapped twice, for example after reset has cleared
        // delegateInstalled.
        if (existing instanceof TabAccessibilityDelegate) {
            return;
        }
        // The view's previous delegate is wrapped, so its behaviour still runs before tab
        // tracking.
        view.setAccessibilityDelegate(new TabAccessibilityDelegate(existing));
        delegateInstalled.put(view, Boolean.TRUE);
    }

    // Wraps a view's existing delegate and records the tab when the view is clicked or selected.
    @ClassMeta(value = {0, 1, 339, 138})
    private static final class TabAccessibilityDelegate extends View.AccessibilityDelegate {

        public final View.AccessibilityDelegate delegate;

        // Re-entrancy guard: a nested call made while forwarding goes to the default
        // implementation instead of recursing through the wrapped delegate.
        public boolean dispatching;

        public TabAccessibilityDelegate(View.AccessibilityDelegate delegate) {
            this.delegate = delegate;
        }

        @Override
        public void sendAccessibilityEvent(View host, int eventType) {
            if (dispatching) {
                super.sendAccessibilityEvent(host, eventType);
                return;
            }
            dispatching = true;
            try {
                if (delegate != null) {
                    delegate.sendAccessibilityEvent(host, eventType);
                } else {
                    super.sendAccessibilityEvent(host, eventType);
                }
            } finally {
                dispatching = false;
            }
            if (eventType != AccessibilityEvent.TYPE_VIEW_CLICKED
                    && eventType != AccessibilityEvent.TYPE_VIEW_SELECTED) {
                return;
            }
            long now = System.currentTimeMillis();
                        // Example: a click at 1000 and a selection at 1200 from any tracked view;
                        // the second is ignored as within 300 ms.
                        if (now - lastEventTime < 300) {
                return;
            }
            lastEventTime = now;
            Handle.TabInfo info = viewTabs.get(host);
            if (info == null) {
                return;
            }
                        // Delegate events set the tab directly, bypassing the pending and
                        // visibility checks that refreshTabIndex applies.
                        tabIndex = info.index;
                        setCurrentTab(info.tabName());
            peekTabIndex();
        }
    }

    @MainThread
    private static View.AccessibilityDelegate getAccessibilityDelegate(View view) {
        // From API 29 the delegate can be read publicly; older versions read the hidden field
        // reflectively.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return view.getAccessibilityDelegate();
        }
        if (reflectionFailed) {
            return null;
        }
        try {
            if (delegateField == null) {
                delegateField = View.class.getDeclaredField("mAccessibilityDelegate");
                delegateField.setAccessible(true);
            }
            Object value = delegateField.get(view);
            return value instanceof View.AccessibilityDelegate ? (View.AccessibilityDelegate) value : null;
        } catch (Throwable ignored) {
            reflectionFailed = true;
            return null;
        }
    }

    public static AtomicBoolean getUpdatingFlag() {
        return updating;
    }

    // Resolves on the caller's thread, without the main-thread check getCurrentTab makes.
    public static String getCurrentTabNow() {
        return resolveTab();
    }

    public static long getLastEventTime() {
        return lastEventTime;
    }

    public static long setLastEventTime(long value) {
        return lastEventTime = value;
    }

    public static Map getViewTabs() {
        return viewTabs;
    }

    public static int assignTabIndex(int value) {
        return tabIndex = value;
    }

    public static int peekTabIndex() {
        return tabIndex;
    }

    public static void updateCurrentTab(String name) {
        setCurrentTab(name);
    }

    // Clearing updating before resolving lets a request arriving during this run queue a further
    // refresh; any exception from resolving is swallowed.
    public static final Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            updating.set(false);
            try {
                getCurrentTabNow();
            } catch (Throwable ignored) {
            }
        }
    };
}
