/*
 * Holds one aggregate's settings as plain mutable fields that setters fill and getters read back
 * unchanged. No setter checks, converts or derives a value, so each field keeps its initial value
 * until it is set: null for the strings and references, 0.0 for quantile, and true for orderAsc.
 */
package com.lorradex.config;

/**
 * One aggregate of a feature rule: the function applied to the field of the events its trigger
 * names, and the name (alias) its result takes.
 */
public class AggregateConfig {
    public String function;
    public String functionEl;
    public String alias;
    public String filter;
    public String completeEvent;
    public String field;
    public String pattern;
    /**
     * Stays 0.0 when never set, and setQuantile stores any double without a range check.
     */
    public double quantile;
    public String orderValue;
    /**
     * Starts true, so ordering counts as ascending unless setOrderAsc(false) is called.
     */
    public boolean orderAsc = true;
    /**
     * The trigger config whose events the aggregate reads; null until setTrigger assigns one.
     */
    public TriggerConfig trigger;
    public ParamRange param;

    public String getFunction() {
        return function;
    }

    public void setFunction(String function) {
        this.function = function;
    }

    public void setFunctionEl(String functionEl) {
        this.functionEl = functionEl;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public void setFilter(String filter) {
        this.filter = filter;
    }

    public void setCompleteEvent(String completeEvent) {
        this.completeEvent = completeEvent;
    }

    public String getField() {
        return field;
    }

    public void setField(String field) {
        this.field = field;
    }

    public void setPattern(String pattern) {
        this.pattern = pattern;
    }

    public double getQuantile() {
        return quantile;
    }

    public void setQuantile(double quantile) {
        this.quantile = quantile;
    }

    public String getOrderValue() {
        return orderValue;
    }

    public void setOrderValue(String orderValue) {
        this.orderValue = orderValue;
    }

    public boolean isOrderAsc() {
        return orderAsc;
    }

    public void setOrderAsc(boolean orderAsc) {
        this.orderAsc = orderAsc;
    }

    public TriggerConfig getTrigger() {
        return trigger;
    }

    public void setTrigger(TriggerConfig trigger) {
        this.trigger = trigger;
    }

    /**
     * Stored as given, with no getter in this class.
     */
    public void setParam(ParamRange param) {
        this.param = param;
    }
}
