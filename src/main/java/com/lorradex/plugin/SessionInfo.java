package com.lorradex.plugin;

import android.util.SparseArray;

import com.lorradex.slot.PluginSlot;

import java.util.Map;

/**
 * The values the host hands in for one plug-in session, as PluginWrapper reads them; Handle reads
 * them from the host's value set.
 */
public interface SessionInfo {
    float getScale();

    float getRatio();

    boolean isReady();

    void setLimit(int limit);

    int getLimit();

    boolean isActive2();

    void setDelay(int delay);

    PluginSlot getHandler();

    int getMaxRetries();

    String getAlias();

    void setSecret(String secret);

    String getRegion();

    int getTimeout2();

    int getBufferSize();

    int getVolume();

    boolean isMuted();

    String getHost();

    int getPort();

    String getPath();

    String getScheme();

    int getCount2();

    boolean isLocked();

    String getVersionName();

    boolean isDebug();

    Map<String, Object> getParams();

    SparseArray<Object> getArgs();

    Map<String, Object> getHeaders();

    String getDescription();

    boolean isOnline();
}
