package com.lorradex.errors;

/**
 * The texts of the SDK's error codes as its reports name them.
 */
public final class ErrorMessages {

    private ErrorMessages() {
    }

    public static String getMessage(int code) {
        switch (code) {
            case 201:
                return "image load failed";
            case 202:
                return "image data is null";
            default:
                return "unknown error: " + code;
        }
    }
}
