package com.lorradex.callback;

/**
 * The settings entry a device profile hands out (DeviceProfile.getSettings,
 * ExtendedProfile.getSettingsEntry). Callers only pass it along; Cursor2Adapter carries it across a
 * Function.
 */
public interface Cursor2 {
}
