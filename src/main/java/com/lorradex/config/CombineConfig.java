/*
 * Plain mutable holder: each setter only stores its argument in the matching public field, with no
 * check or copy, so a list given to setFields or setRuleIds is kept as that same reference, null
 * included.
 */
package com.lorradex.config;

import java.util.List;

/**
 * Combines fields of several rules into one value, joined with the separator.
 */
public class CombineConfig {
    public String function;
    public String alias;
    public List<String> fields;
    public List<String> ruleIds;
    /**
     * False until setGetAds is called.
     */
    public boolean getAds;
    public String separator;

    public void setFunction(String function) {
        this.function = function;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public void setFields(List<String> fields) {
        this.fields = fields;
    }

    public void setRuleIds(List<String> ruleIds) {
        this.ruleIds = ruleIds;
    }

    public void setGetAds(boolean getAds) {
        this.getAds = getAds;
    }

    public void setSeparator(String separator) {
        this.separator = separator;
    }
}
