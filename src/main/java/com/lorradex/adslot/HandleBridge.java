package com.lorradex.adslot;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorradex.ad.AdInfo;
import com.lorradex.ad.AdServerClient;
import com.lorradex.bridge4.ThreadDispatcher;
import com.lorradex.core.AdResult;
import com.lorradex.core.ListenerWrapper;
import com.lorradex.core.Player;
import com.lorradex.listener.ResultListener;
import com.lorradex.service.ServiceLocator;

/**
 * The presenter of one slot load. Given its player, it asks the ad server for the slot's ads on a
 * background thread, builds the first ad's view (its title, clickable) and hands view and result
 * to the player on the main thread, or the failure's code and message. The result listener hears
 * how the request ended, also after a timeout; a player is no longer told once the load has
 * timed out. The view reports its click to the listener wrapper, and its show once the presenter
 * is active with a view.
 */
public class HandleBridge {
    public final Context context;
    public final AdSlotConfig config;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public volatile ListenerWrapper listenerWrapper;
    public volatile ResultListener resultListener;
    public volatile Player player;
    public volatile boolean timedOut;
    public volatile boolean active;
    public volatile boolean shown;
    public volatile View view;
    public volatile AdResult result;

    public HandleBridge(Context context, AdSlotConfig config) {
        this.context = context;
        this.config = config;
    }

    public void setListenerWrapper(ListenerWrapper listenerWrapper) {
        this.listenerWrapper = listenerWrapper;
    }

    public void setResultListener(ResultListener resultListener) {
        this.resultListener = resultListener;
    }

    public void setTimedOut(boolean timedOut) {
        this.timedOut = timedOut;
    }

    public void setPlayer(Player player) {
        this.player = player;
        if (player == null) {
            return;
        }
        ThreadDispatcher dispatcher = ServiceLocator.get("thread_service");
        dispatcher.getBackgroundExecutor().execute(this::load);
    }

    public void setActive(boolean active) {
        this.active = active;
        mainHandler.post(this::reportShow);
    }

    private void load() {
        int count = config.getCount() > 0 ? config.getCount() : 1;
        final AdServerClient.Result answer = AdServerClient.fetch(config.getRit(), config.getAdType(), count, 0);
        ResultListener listener = resultListener;
        if (listener != null) {
            listener.onResult(answer.code, answer.message, timedOut);
        }
        mainHandler.post(() -> render(answer));
    }

    private void render(AdServerClient.Result answer) {
        Player target = player;
        if (target == null || timedOut) {
            return;
        }
        if (!answer.isSuccess()) {
            target.onRenderFail(answer.code != 0 ? answer.code : AdServerClient.CODE_NET_ERROR,
                    answer.code != 0 ? answer.message : "no ad");
            return;
        }
        AdResult loaded = new AdResult(answer.ads);
        View built = buildView(loaded.getAd());
        result = loaded;
        view = built;
        target.onRenderSuccess(built, loaded);
        reportShow();
    }

    private View buildView(AdInfo ad) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(context);
        title.setText(ad.getTitle());
        title.setTextColor(Color.BLACK);
        layout.addView(title);
        layout.setOnClickListener(v -> {
            ListenerWrapper wrapper = listenerWrapper;
            if (wrapper != null) {
                wrapper.onAdClicked(v);
            }
        });
        return layout;
    }

    // The show is reported once, when the presenter is active and has a view.
    private void reportShow() {
        View shownView = view;
        ListenerWrapper wrapper = listenerWrapper;
        if (!active || shown || shownView == null || wrapper == null) {
            return;
        }
        shown = true;
        wrapper.onAdShow(shownView);
    }
}
