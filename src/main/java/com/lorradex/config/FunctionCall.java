package com.lorradex.config;

/**
 * One function of a strategy: its expression and the name its result takes.
 */
public class FunctionCall {
    public String functionEl;
    public String alias;

    public void setFunctionEl(String functionEl) {
        this.functionEl = functionEl;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }
}
