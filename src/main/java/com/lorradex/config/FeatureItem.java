package com.lorradex.config;

import java.util.List;

/**
 * A strategy over the features: its id and version, the strategies it depends on, its functions
 * and outputs.
 */
public class FeatureItem {
    public String strategyId;
    public int version;
    public List<String> dependStrategyIds;
    public List<FunctionCall> functions;
    public List<OutputConfig> outputs;

    public void setStrategyId(String strategyId) {
        this.strategyId = strategyId;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public void setDependStrategyIds(List<String> dependStrategyIds) {
        this.dependStrategyIds = dependStrategyIds;
    }

    public void setFunctions(List<FunctionCall> functions) {
        this.functions = functions;
    }

    public void setOutputs(List<OutputConfig> outputs) {
        this.outputs = outputs;
    }
}
