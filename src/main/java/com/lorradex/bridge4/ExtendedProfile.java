/*
 * Contract exposing host, proxy, locale, signing and trace values, install details and feature
 * checks. It also declares Boolean-keyed string lookups, a Cursor2 settings accessor, a header map
 * and two methods that register a Listener.
 */
package com.lorradex.bridge4;

import com.lorradex.callback.Cursor2;
import com.lorradex.callback.Listener;

import java.util.Map;

public interface ExtendedProfile {

    String getHostName();

    String getHostAddress();

    String getProxyHost();

    String getProxyPort();

    String getRealm();

    String getScheme();

    String getPath();

    int getVersionNumber();

    String getRegionCode();

    String getDialect();

    String getLocale();

    String getDomain();

    String getOrigin();

    String getSignature();

    String getKeyId();

    String getCycle();

    String getHash();

    int getChecksum();

    int getFlagCode(boolean include);

    String getFlagText(boolean include);

    String[] getFlagList(boolean include);

    /**
     * describeBoxed, formatBoxed, labelBoxed, summarizeBoxed and tagBoxed take a boxed Boolean, so
     * callers may pass null as well as true or false. How null is treated rests with the
     * implementation.
     */
    String describeBoxed(Boolean flag);

    Cursor2 getSettingsEntry(boolean include);

    String formatBoxed(Boolean flag);

    String labelBoxed(Boolean flag);

    String summarizeBoxed(Boolean flag);

    String tagBoxed(Boolean flag);

    String getAgent();

    int getAlgorithmId();

    int getBlockSize();

    int getBufferSize();

    String getChunkId();

    String getMarker();

    String getNonce();

    String getSeal();

    int getTimestampCode(long clock);

    void setSettingsHandler(Listener callback);

    void attachSettingsHandler(Listener callback);

    String getTraceId();

    boolean isTracking();

    float getScale();

    Map<String, String> getHeaders(boolean include);

    String getEntry(int index);

    String getSessionKey();

    String getInstallId();

    long getInstallTime();

    boolean isFirstLaunch();

    boolean isDebuggable();

    boolean isIpv4Enabled();

}
