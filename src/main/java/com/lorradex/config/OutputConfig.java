package com.lorradex.config;

/**
 * One output of a rule or strategy: the value it exposes and the name it is exposed under.
 */
public class OutputConfig {
    public String value;
    public String alias;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }
}
