package com.lorradex.bridge4;

import android.util.SparseArray;

import com.lorradex.bridge3.ClientApi;
import com.lorradex.bridge3.RecordInfo;

import java.util.Map;

/**
 * applyState takes a SparseArray, the container the bridge classes in this package pack calls
 * into. getOwner and getPolicy return com.lorradex.bridge3 types.
 */
public interface Preferences {

    String getKey();

    boolean isEnabled();

    Object getValue(String somethingElse);

    String getTitle();

    boolean isVisible();

    String getHint();

    String getSummary();

    int getOrder();

    boolean isRequired();

    boolean isReadOnly();

    int[] getIndices();

    ClientApi getOwner();

    int getPriority();

    int getWeight();

    int getLimit();

    RecordInfo getPolicy();

    boolean isCached();

    Map<String, Object> getAttributes();

    void applyState(SparseArray state);

    String getCategory();

    String getGroup();

    String getAlias();

    String getPattern();

    boolean isHidden();

    String getSuffix();

    // The host app as the ad_log reports it; getKey is its app id and getCategory its version
    // name.
    String getSdkVersion();

    String getDisplayName();

    String getPackageName();

    int getVersionCode();

    boolean isPlugin();

    String getDownloadChannel();

    boolean isCsj();
}
