package com.lorradex.vendor;

/**
 * A load event told to the slot's provider: code 0 for a loaded ad, else the failure code (137
 * for a timeout) with its message.
 */
public class AdEvent {
    public int code;
    public String message;

    public void setCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
