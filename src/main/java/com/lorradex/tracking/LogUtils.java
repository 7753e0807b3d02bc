/*
 * Turns log messages into text without emitting them anywhere. hashSummary reduces a message to
 * its trimmed length and String hash, and toLogText maps null to an empty string. isEnabled passes
 * the answer from HandleBridge.isEnabled through.
 */
package com.lorradex.tracking;

import com.lorradex.meta.ClassMeta;

@ClassMeta(value = {0, 1, 339, 113})
public final class LogUtils {

    public static boolean isEnabled() {
        return HandleBridge.isEnabled();
    }

    public static void logMessage(int code, String message) {
        hashSummary(message);
    }

    public static void logDetail(int code, int level, String message) {
        toLogText(message);
    }

    public static void logError(int code, int level, String message) {
        toLogText(message);
    }

    // Describes a message by its length and hash instead of its content.
    public static String hashSummary(String message) {
        // Null and whitespace-only messages both produce an empty summary.
        if (message == null) {
            return "";
        }
        String text = message.trim();
        if (text.isEmpty()) {
            return "";
        }
        // Example: "  hi " trims to "hi", giving "len=2,hash=3329", since 'h'×31 + 'i' = 104×31 +
        // 105.
        return "len=" + text.length() + ",hash=" + text.hashCode();
    }

    private static String toLogText(Object message) {
        if (message == null) {
            return "";
        }
        return String.valueOf(message);
    }
}
