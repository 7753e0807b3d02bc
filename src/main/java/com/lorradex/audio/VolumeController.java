package com.lorradex.audio;

import android.content.Context;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Build;

import com.lorradex.meta.ClassMeta;

/**
 * 播放器音量控制。
 */
@ClassMeta(value = {0, 1, 734, 19})
public class VolumeController {
    
    public final AudioManager audioManager;
    // The value -1 means the stream has not been queried yet. Once a query succeeds, getMinVolume
    // caches the result and returns it on later calls.
    public int minVolume = -1; // 记录最小音量值
    public int maxVolume = -1; // 记录最大音量值
    public int lastVolume = -1;
    public final int fallbackMaxVolume = 15;
    public final int fallbackMinVolume = 0;

    public VolumeController(Context context) {
        // 获取 ApplicationContext 的 AudioManager
        audioManager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * 获取当前音量流的最小音量。
     *
     * 兼容策略：
     * <p>Android 9+ 返回 AudioManager 提供的真实最小音量。</p>
     * <p>Android 9 以下返回 {@link #fallbackMinVolume}。</p>
     * @return 最小音量值。
     */
    public int getMinVolume() {
        try {
            // 如果已经获取过最小音量，则直接返回记录的值
            if (minVolume != -1) {
                return minVolume;
            }

            // 获取音频流的最小音量，仅在 Android P (API 28) 及以上
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // Without an AudioManager the fallback is stored in minVolume, so the next call
                // returns it and does not query again.
                minVolume = (audioManager != null) ? audioManager.getStreamMinVolume(AudioManager.STREAM_MUSIC) : fallbackMinVolume;
            } else {
                // 在 Android 9 以下版本，返回常规常用基准值。
                minVolume = fallbackMinVolume;
            }

            // 返回最小音量值
            return minVolume;
        } catch (Throwable e) {
            // On failure the fallback is returned but not stored, so the next call queries the
            // system again.
            return fallbackMinVolume;
        }
    }

    /**
     * 获取当前音量流的最大音量。
     *
     * 兼容策略：
     * <p>优先向 AudioManager 查询当前媒体音量的最大值；不可用时退回 {@link #fallbackMaxVolume}。</p>
     *
     * @return 最大音量值。
     */
    public int getMaxVolume() {
        try {
            // 如果已经获取过最大音量，则直接返回记录的值
            if (maxVolume != -1) {
                // A cached maximum is kept for the life of this object. A later change to the
                // stream range is not seen.
                return maxVolume;
            }

            // 获取音频流的最大音量
            maxVolume = (audioManager != null) ? audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) : fallbackMaxVolume;
            return maxVolume;
        } catch (Throwable e) {
            // As with getMinVolume, a failed query is not cached and is retried next time.
            return fallbackMaxVolume;
        }
    }

    /**
     * 获取当前音量。
     *
     * <p>获取当前音频流的音量（返回的是当前音量值）。</p>
     *
     * @return 当前音量值。
     */
    public int getCurrentVolume() {
        try {
            // -1 means there is no AudioManager or the query threw. Callers must not treat it as a
            // volume level.
            return (audioManager != null)
                    ? audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
                    : -1;
        } catch (Throwable e) {
            return -1;
        }
    }

    /**
     * 是否检测到耳机/蓝牙音频输出设备。
     */
    public boolean isHeadsetConnected() {
        // Android 12 及以上版本使用新的设备检测 API
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return hasHeadsetDevice();
        } else {
            // Android 12 以下版本使用旧的 AudioManager 接口
            return isWiredHeadsetOrA2dpOn();
        }
    }

    /**
     * Android 12+ 检测耳机的方法，通过 AudioManager.getDevices() 来检查所有设备。
     * 主要检查是否存在类型为 TYPE_WIRED_HEADSET 或 TYPE_WIRED_HEADPHONES 的设备
     * 以及通过检测 TYPE_BLUETOOTH_A2DP、TYPE_BLUETOOTH_SCO 检测蓝牙设备。
     *
     * @return true 如果有耳机连接，否则 false。
     */
    private boolean hasHeadsetDevice() {
        // Any listed output device counts, whether or not audio is routed to it right now.
        AudioDeviceInfo[] devices = audioManager.getDevices(AudioManager.GET_DEVICES_ALL);
        for (AudioDeviceInfo device : devices) {
            int type = device.getType();
            if (type == AudioDeviceInfo.TYPE_WIRED_HEADSET ||
                    type == AudioDeviceInfo.TYPE_WIRED_HEADPHONES ||
                    type == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP ||
                    type == AudioDeviceInfo.TYPE_BLUETOOTH_SCO) {
                return true;
            }
        }
        return false;
    }

    // Android 12 以下版本的检测方式
    private boolean isWiredHeadsetOrA2dpOn() {
        return audioManager.isWiredHeadsetOn() || audioManager.isBluetoothA2dpOn();
    }

    /**
     * 设置音量。
     *
     * <p>直接调用 {@link AudioManager#setStreamVolume(int, int, int)} 设置指定流的音量。</p>
     *
     * @param volume       设置的音量值。
     * @return 设置的音量值或 {@code -1} 表示设备音量服务不可用。
     */
    public int setVolume(int volume) {
        // The volume is passed through without clamping. The return value is the requested level,
        // not the one the system applied.
        if (audioManager != null) {
            // 设置音量并使用标志 0 不显示系统 UI
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
            getCurrentVolume();
            return volume;
        }
        return -1;
    }
}
