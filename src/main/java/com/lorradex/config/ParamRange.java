package com.lorradex.config;

import android.text.TextUtils;

/**
 * The start and end an aggregate takes as its param.
 */
public class ParamRange {
    public String start;
    public String end;

    public void setStart(String start) {
        this.start = start;
    }

    public void setEnd(String end) {
        this.end = end;
    }

    // Empty when neither bound is given.
    public boolean isEmpty() {
        return TextUtils.isEmpty(start) && TextUtils.isEmpty(end);
    }
}
