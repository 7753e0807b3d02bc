/*
 * Declares a tagged logging contract with debug, warn and error levels.
 */
package com.lorradex.logging2;

public interface Logger {
    void debug(String tag, String message);
    void warn(String tag, String message);
    void error(String tag, String message, Throwable e);
    void error(String tag, Throwable e);
}
