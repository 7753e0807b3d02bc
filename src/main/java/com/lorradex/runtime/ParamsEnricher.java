package com.lorradex.runtime;

import com.lorradex.trigger2.ScriptEngine;

import org.json.JSONObject;

import java.util.Set;

/**
 * 页面运行时：提供脚本引擎、页面 ID、页面监听的数据键，并补全动作参数解析所用的数据。
 */
public interface ParamsEnricher {

    /**
     * @return 页面的脚本引擎，没有时返回 null
     */
    ScriptEngine getScriptEngine();

    String getPageId();

    /**
     * @return 页面监听的数据键
     */
    Set<String> getStateKeys();

    /**
     * 补全 placeholder 解析所用的数据
     *
     * @param params 页面数据与运行时参数
     * @return 用于解析的数据
     */
    JSONObject enrich(JSONObject params);
}
