/*
 * Static logging facade in which every level method has an empty body, so messages produce no
 * output. The tag-taking and throwable overloads forward to the tagged or throwable forms, which
 * end in those empty bodies.
 */
package com.lorradex.hls;

import com.lorradex.meta.ClassMeta;

@ClassMeta(value = {0x0, 0x1, 0x63e, 0x15})
public class Logger {

    public static boolean debugEnabled = false;

    public static void debug(String message) {
    }

    public static void info(String message) {
    }

    public static void warn(String message) {
    }

    public static void error(String message) {
    }

    public static void verbose(String message) {
    }

    public static void debugWithTag(String tag, String message) {
    }

    public static void infoWithTag(String tag, String message) {
    }

    public static void warnWithTag(String tag, String message) {
    }

    public static void errorWithTag(String tag, String message) {
    }

    public static void logThrowable(String tag, String message, Throwable throwable) {
        // Only the message is read, so a null throwable throws NullPointerException here.
        // logError, error(tag, message, throwable) and logException all reach this line.
        throwable.getMessage();
    }

    public static void logError(String message, Throwable throwable) {
        // Untagged errors use the fixed tag csj_log_error.
        logThrowable("csj_log_error", message, throwable);
    }

    public static void error(String tag, String message) {
        errorWithTag(tag, message);
    }

    public static void error(String tag, String message, Throwable throwable) {
        logThrowable(tag, message, throwable);
    }

    public static void warn(String tag, String message) {
        warnWithTag(tag, message);
    }

    public static void log(String tag, String message) {
        debugWithTag(tag, message);
    }

    public static void log(Throwable throwable) {
    }

    public static void logException(String message, Throwable throwable) {
        logError(message, throwable);
    }
}
