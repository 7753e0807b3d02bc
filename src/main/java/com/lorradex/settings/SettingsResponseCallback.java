/*
 * Decodes the settings response and forwards it to the manager's listener, then records the
 * outcome with EventTracker. The response body can arrive in either of two encoded forms, and
 * anything that cannot be decoded is dropped without calling the listener or tracking anything.
 * Elapsed time is measured with System.currentTimeMillis against startTime.
 */
package com.lorradex.settings;

import android.text.TextUtils;

import org.json.JSONObject;

import com.lorradex.bridge4.CipherCodec;
import com.lorradex.cache.EventTracker;
import com.lorradex.crypto.BodyEncoder;
import com.lorradex.meta.ClassMeta;
import com.lorradex.net.CallbackHandler;
import com.lorradex.net.Response;
import com.lorradex.codec.BuildInfo;

/**
 * 配置响应回调
 */

@ClassMeta(ids = {0, 1, 548, 136})
public class SettingsResponseCallback implements CallbackHandler {

    public final SettingsManager manager;
    public final long startTime;
    public final JSONObject params;

    /**
     * 构造函数
     *
     * @param manager   配置管理器
     * @param startTime 开始时间
     * @param params    请求参数
     */
    public SettingsResponseCallback(SettingsManager manager, long startTime, JSONObject params) {
        this.manager = manager;
        this.startTime = startTime;
        this.params = params;
    }

    @Override
    public void onResult(Response response) {
        // Measured before the null check, but a null response returns without tracking this value.
        long cost = System.currentTimeMillis() - startTime;
        if (response == null) {
            return;
        }
        try {
            JSONObject json = null;
            // 检查是否加密
            if (BuildInfo.isEncrypted(response)) {
                byte[] bytes = response.getBytes();
                String content = BuildInfo.decodeBytes(bytes);
                json = new JSONObject(content);
            } else if (!TextUtils.isEmpty(response.getReason())) {
                // In the second form the reason text is itself JSON; its "message" field is
                // decrypted only when "cypher" is exactly 4, and a missing codec or an empty
                // result leaves json null.
                JSONObject errorBody = new JSONObject(response.getReason());
                int cypher = errorBody.optInt("cypher", -1);
                if (cypher == 4) {
                    String encrypted = errorBody.optString("message");
                    CipherCodec codec = BodyEncoder.getCipher();
                    String decrypted = codec == null ? null : codec.decode(encrypted);
                    if (!TextUtils.isEmpty(decrypted)) {
                        json = new JSONObject(decrypted);
                    }
                }
            }
            if (json == null) {
                return;
            }
            // A missing state_code reads as -80000 and takes the failure branch; only 20000 counts
            // as success.
            int stateCode = json.optInt("state_code", -80000);
            if (stateCode == 20000) {
                // The third argument is true only for state_code 20000, and the success tracking
                // uses code 1 with an empty message.
                SettingsManager.getListener(manager).onSettingsFromRequest(json, params, true);
                EventTracker.track(cost, true, "", 1);
            } else {
                SettingsManager.getListener(manager).onSettingsFromRequest(json, params, false);
                EventTracker.track(cost, false, json.optString("message"), stateCode);
            }
        } catch (Throwable ignore) {
        }
    }

    @Override
    public void onError(int errorCode, String message, Throwable error) {
        long cost = System.currentTimeMillis() - startTime;
        // Network errors are always tracked with code -2 and the Throwable's message; errorCode
        // and message are ignored.
        EventTracker.track(cost, false, error.getMessage(), -2);
    }
}
