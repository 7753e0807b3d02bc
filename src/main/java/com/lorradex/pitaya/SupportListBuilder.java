/*
 * Returns a JSON array holding the single value 5 once PitayaUtils reports initialized, and an
 * empty array otherwise.
 */
package com.lorradex.pitaya;

import org.json.JSONArray;

import com.lorradex.meta.ClassMeta;

/**
 * 支持列表构建器
 */
@ClassMeta(value={0,1,758,18})
public class SupportListBuilder {

    /**
     * 构建支持列表
     */
    public static JSONArray buildSupportList() {
        boolean supported = PitayaUtils.isInitialized();
        JSONArray array = new JSONArray();
        if (supported) {
            array.put(5);
        }
        return array;
    }
}
