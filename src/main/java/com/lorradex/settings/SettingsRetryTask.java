/*
 * Runnable that tells the manager's listener, when one is set, that loading settings failed.
 */
package com.lorradex.settings;

import com.lorradex.meta.ClassMeta;

/**
 * 通知监听器
 */

@ClassMeta(ids = {0, 1, 548, 135})
public class SettingsRetryTask implements Runnable {

    public final SettingsManager manager;

    /**
     * 构造函数
     *
     * @param manager 配置管理器
     */
    public SettingsRetryTask(SettingsManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        // The listener is fetched again for the call, so the check relies on it staying non-null
        // between the two reads.
        if (SettingsManager.getListener(manager) != null) {
            SettingsManager.getListener(manager).onSettingsFailed();
        }
    }
}
