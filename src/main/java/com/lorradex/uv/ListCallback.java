/*
 * Delivers a success flag, a list of AdInfo and an end-of-list flag in one call.
 */
package com.lorradex.uv;

import com.lorradex.ad.AdInfo;

import java.util.List;

public interface ListCallback {
    void onList(boolean success, List<AdInfo> list, boolean isEnd);
}
