/*
 * Plain mutable holder of one rule's settings: setters store their argument as given, with no
 * check or copy, and getters return the same references, so changing a returned list changes the
 * rule itself.
 */
package com.lorradex.config;

import java.util.List;

/**
 * A feature rule: events are grouped by the groupBy field, aggregated over the window and exposed
 * through the outputs.
 */
public class FeatureConfig {
    public String ruleId;
    public boolean getAds;
    /**
     * Zero until setRate is called; there is no getter, so it is read through the public field.
     */
    public float rate;
    public String filter;
    public String groupBy;
    /**
     * Null until setWindow is called; its time and bucketSize are in seconds, as FeatureRule
     * states.
     */
    public FeatureRule window;
    public List<AggregateConfig> aggregates;
    /**
     * Set only through setPostAggregates and read through the public field, as there is no getter
     * for it.
     */
    public List<AggregateConfig> postAggregates;
    public List<OutputConfig> outputs;

    public String getRuleId() {
        return ruleId;
    }

    public void setRuleId(String ruleId) {
        this.ruleId = ruleId;
    }

    public void setGetAds(boolean getAds) {
        this.getAds = getAds;
    }

    public void setRate(float rate) {
        this.rate = rate;
    }

    public void setFilter(String filter) {
        this.filter = filter;
    }

    public String getGroupBy() {
        return groupBy;
    }

    public void setGroupBy(String groupBy) {
        this.groupBy = groupBy;
    }

    public FeatureRule getWindow() {
        return window;
    }

    public void setWindow(FeatureRule window) {
        this.window = window;
    }

    public List<AggregateConfig> getAggregates() {
        return aggregates;
    }

    public void setAggregates(List<AggregateConfig> aggregates) {
        this.aggregates = aggregates;
    }

    public void setPostAggregates(List<AggregateConfig> postAggregates) {
        this.postAggregates = postAggregates;
    }

    public List<OutputConfig> getOutputs() {
        return outputs;
    }

    public void setOutputs(List<OutputConfig> outputs) {
        this.outputs = outputs;
    }
}
