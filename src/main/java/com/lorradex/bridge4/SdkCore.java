/*
 * Contract for a core that reports readiness and version, toggles enablement, exposes a
 * PlayerLauncher and a Session, creates Player objects and schedules tasks from a Context.
 */
package com.lorradex.bridge4;

import android.content.Context;
import android.os.Looper;

import com.lorradex.player.Player;
import com.lorradex.player.PlayerLauncher;
import com.lorradex.player.Session;

import org.json.JSONObject;

public interface SdkCore {

    boolean isReady();

    void setEnabled(boolean enable);

    PlayerLauncher getConfig();

    Session getRegistry();

    int getVersion();

    Player createSession(Context ctx, boolean enable, long param, JSONObject json, Looper looper);

    Player openConnection(Context ctx, String str);

    void scheduleTask(Context ctx, String str, int paramId, String[] params, long[] delays, boolean enable);

}
