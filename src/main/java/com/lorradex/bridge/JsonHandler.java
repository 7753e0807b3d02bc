package com.lorradex.bridge;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON 请求处理器接口。
 */
public interface JsonHandler {
    /**
     * 处理 JSON 请求，返回 JSON 响应
     */
    JSONObject handle(JSONObject json) throws JSONException;
}
