/*
 * Answers only the "downloadStatus" action: handle passes the extra-data map ea to the callback
 * unchanged and returns true, ignoring the scenario id, context id and nData.
 */
package com.lorradex.download2;

import com.lorradex.meta.ClassMeta;
import com.lorradex.action.ActionListener;
import com.lorradex.trigger2.Callback;

import java.util.Map;

/**
 * 下载状态回传：处理 downloadStatus 动作，并把附加数据交给回调。
 */
@ClassMeta(value = {0, 1, 507, 19})
public class DownloadStatusCallback implements ActionListener {
    @Override
    public boolean acceptsScenario(String action) {
        return "downloadStatus".equals(action);
    }

    @Override
    public boolean handle(String action, String scenarioId, int contextId, Map<String, Object> nData, Map<String, Object> ea, Callback callback) {
        // A null callback is skipped, but the action still counts as handled.
        if(callback!=null){
            callback.onResult(ea);
        }
        return true;
    }
}
