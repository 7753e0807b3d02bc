package com.lorradex.mr;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.lorradex.ad.AdInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * An empty view put into an ad's container to check whether the ad may be shown. While checking
 * is on it polls, on the main thread, whether it is visible (attached and shown, and, unless only
 * the show threshold is checked, in a focused window) and asks the threshold controller whether
 * to show: once the controller says yes the check ends with onShow and onFinished. A visible
 * poll the controller holds back is confirmed after the controller's poll time (markChecked with
 * the visibility then) and asked again. Without a controller the first visible poll shows, and
 * polls come every load timeout. Leaving the window ends the check, with onDismiss when the ad had
 * been shown.
 */
public class EmptyView extends View {

    /**
     * Decides whether the ad may be shown now (see adshow.ShowThrottle).
     */
    public interface ShowThresholdCheckController {
        boolean shouldShow(boolean activityState, boolean skipThreshold, boolean force);

        void markChecked(boolean passed);

        int getPollTime();
    }

    public interface Callback {
        void onCheck(boolean show);

        void onShow();

        void onDismiss();

        void onFinished(View view, Map<String, Object> info);
    }

    public final int loadTimeout;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public ShowThresholdCheckController controller;
    public Callback callback;
    public AdInfo adInfo;
    public String placement;
    public int adType;
    public boolean onlyShowThresholdCheck;
    public boolean skipAttachShowCheck;
    public boolean needCheckingShow;
    public boolean shown;

    private final Runnable checkTask = this::check;
    private final Runnable confirmTask = this::confirm;

    public EmptyView(Context context, ViewGroup container, int loadTimeout) {
        super(context);
        this.loadTimeout = loadTimeout;
        setLayoutParams(new ViewGroup.LayoutParams(0, 0));
    }

    public void setOnlyShowThresholdCheck(boolean onlyShowThresholdCheck) {
        this.onlyShowThresholdCheck = onlyShowThresholdCheck;
    }

    public void setup(AdInfo adInfo, String placement) {
        this.adInfo = adInfo;
        this.placement = placement;
    }

    public void setAdType(int adType) {
        this.adType = adType;
    }

    public void setShowThresholdCheckController(ShowThresholdCheckController controller) {
        this.controller = controller;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void setSkipAttachShowCheck(boolean skipAttachShowCheck) {
        this.skipAttachShowCheck = skipAttachShowCheck;
    }

    // Turning checking on starts a check at once; turning it off drops the pending polls.
    public void setNeedCheckingShow(boolean needCheckingShow) {
        this.needCheckingShow = needCheckingShow;
        handler.removeCallbacks(checkTask);
        handler.removeCallbacks(confirmTask);
        if (needCheckingShow) {
            handler.post(checkTask);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (needCheckingShow && !skipAttachShowCheck) {
            handler.removeCallbacks(checkTask);
            handler.post(checkTask);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        handler.removeCallbacks(checkTask);
        handler.removeCallbacks(confirmTask);
        needCheckingShow = false;
        if (shown) {
            shown = false;
            if (callback != null) {
                callback.onDismiss();
            }
        }
    }

    private boolean isVisibleNow() {
        return isAttachedToWindow() && isShown() && (onlyShowThresholdCheck || hasWindowFocus());
    }

    private int pollDelay() {
        int delay = controller != null ? controller.getPollTime() : loadTimeout;
        return delay > 0 ? delay : 1000;
    }

    private void check() {
        if (!needCheckingShow) {
            return;
        }
        boolean visible = isVisibleNow();
        if (callback != null) {
            callback.onCheck(visible);
        }
        boolean show = controller != null ? controller.shouldShow(visible, false, false) : visible;
        if (show) {
            needCheckingShow = false;
            shown = true;
            if (callback != null) {
                callback.onShow();
                callback.onFinished(this, buildInfo());
            }
            return;
        }
        if (visible && controller != null) {
            handler.postDelayed(confirmTask, pollDelay());
        } else {
            handler.postDelayed(checkTask, pollDelay());
        }
    }

    private void confirm() {
        if (!needCheckingShow) {
            return;
        }
        controller.markChecked(isVisibleNow());
        check();
    }

    private Map<String, Object> buildInfo() {
        Map<String, Object> info = new HashMap<>();
        info.put("ad_type", adType);
        info.put("placement", placement);
        if (adInfo != null) {
            info.put("ad_id", adInfo.getAdId());
        }
        return info;
    }
}
